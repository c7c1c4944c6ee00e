package com.quarovia.location.ipsmap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A user's rating of a finished navigation (score, comments, content, startName, targetName,
 * isSimulation, project).
 */
@ParseClassName("FeedBack")
public class FeedBack extends ParseObject {
}
