// Seeds the data server (started by ci.sh) with one App and one map project whose building is the
// engine stand-in's sample (stubs/src/main/resources/sails/demo_mall.json). Running it again
// reuses the rows. Writes {"appKey", "mapId"} to ../target/ipsmap-seed.json for the launcher.
const fs = require('fs');
const path = require('path');

const env = process.env;
const url = `http://127.0.0.1:${env.PARSE_SERVER_PORT || 1337}/parse/classes/`;
const headers = {
  'X-Parse-Application-Id': env.PARSE_SERVER_APPLICATION_ID || 'ipsmap',
  'X-Parse-Master-Key': env.PARSE_SERVER_MASTER_KEY || 'ipsmap-master',
  'Content-Type': 'application/json',
};

async function call(method, cls, body, query) {
  const res = await fetch(url + cls + (query ? '?where=' + encodeURIComponent(JSON.stringify(query)) : ''),
    { method, headers, body: body && JSON.stringify(body) });
  const json = await res.json();
  if (!res.ok) throw new Error(`${cls}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

// The objectId of the first row matching where, or of a new row with where's and more's values.
async function findOrCreate(cls, where, more) {
  const found = (await call('GET', cls, null, where)).results[0];
  return found ? found.objectId : (await call('POST', cls, { ...where, ...more })).objectId;
}

(async () => {
  const mapId = await findOrCreate('MappingProject', { name: '示例购物中心', buildingId: 'demo_mall' }, {
    token: 'demo', visible: true, isDebug: false, floorName: '1', zoom: 19, navigationZoom: 20, angle: 0,
  });
  const project = { __type: 'Pointer', className: 'MappingProject', objectId: mapId };
  const appKey = await findOrCreate('App', { scheme: 'ipsmapdemo' }, {
    projects: { __op: 'AddRelation', objects: [project] },
  });
  const out = path.join(__dirname, '..', 'target', 'ipsmap-seed.json');
  fs.mkdirSync(path.dirname(out), { recursive: true });
  fs.writeFileSync(out, JSON.stringify({ appKey, mapId }));
  console.log(`seeded: app ${appKey}, map ${mapId}`);
})().catch((e) => { console.error(e.message); process.exit(1); });
