package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

/**
 * The host app's record: the projects (maps) it may open and its URL scheme.
 */
@ParseClassName("App")
public class App extends ParseObject {

    public ParseRelation<Project> getProjects() {
        return getRelation("projects");
    }

    /** The host app's URL scheme, added to share links so the landing page can reopen the app. */
    public String getScheme() {
        return getString("scheme");
    }
}
