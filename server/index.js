// Parse Server for the SDK's data, on loopback, backed by PostgreSQL.
// Settings (environment variables) default to the loopback set-up that ci.sh creates.
// No log files: the log goes to stdout (ci.sh writes it to server/parse.log).
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const env = process.env;
// Anyone may read and write rows of the classes in schema.json. Only the master key may add
// fields to them, so schema.json lists every field the code writes.
const open = { '*': true };
const classLevelPermissions = {
  find: open, get: open, count: open, create: open, update: open, delete: open,
  protectedFields: { '*': [] },
};
const port = Number(env.PARSE_SERVER_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

// Uploaded files (ParseFile) are kept under ./files, relative to this folder.
process.chdir(__dirname);

ParseServer.startApp({
  databaseURI: env.PARSE_SERVER_DATABASE_URI || 'postgres://ipsmap:ipsmap@127.0.0.1:5432/ipsmap',
  appId: env.PARSE_SERVER_APPLICATION_ID || 'ipsmap',
  masterKey: env.PARSE_SERVER_MASTER_KEY || 'ipsmap-master',
  clientKey: env.PARSE_SERVER_CLIENT_KEY,
  masterKeyIps: ['127.0.0.1', '::1'],
  host: '127.0.0.1',
  port,
  mountPath: '/parse',
  serverURL,
  publicServerURL: serverURL,
  filesAdapter: new FSFilesAdapter(),
  // The classes the SDK reads and writes; classes the presenters read (RegionIcon, RegionTag,
  // NavPhoto, AndroidLSR) are created by their first save.
  schema: { definitions: require('./schema.json').map(c => ({ ...c, classLevelPermissions })) },
  allowClientClassCreation: true,
}).catch(() => process.exit(1));
