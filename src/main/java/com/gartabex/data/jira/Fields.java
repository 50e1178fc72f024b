/*
 * Carries the field block of an issue-creation payload for Gson. The constructor wraps the project
 * key and the issue type id in single-entry maps, so both serialize as nested JSON objects, while
 * summary and description stay plain strings. The setters replace whole values, so a map passed to
 * setProject or setIssuetype is what gets written out. toString prints all four fields for logs.
 */
package com.gartabex.data.jira;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class Fields
{
    @SerializedName("project")
    public Map project;
    @SerializedName("summary")
    public String summary;
    @SerializedName("description")
    public String description;
    @SerializedName("issuetype")
    public Map issuetype;

    public Map getProject() {
        return this.project;
    }

    public void setProject(Map project) {
        this.project = project;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map getIssuetype() {
        return this.issuetype;
    }

    public void setIssuetype(Map issuetype) {
        this.issuetype = issuetype;
    }

    public Fields(String projectKey, String summary, String description, int issueTypeId) {
        HashMap project = new HashMap();
        // Gson writes this map as a nested object, so projectKey "ABC" becomes
        // "project":{"key":"ABC"}.
        project.put("key", projectKey);
        this.project = project;
        this.summary = summary;
        this.description = description;
        HashMap issueType = new HashMap();
        // The id is stored as text, so issueTypeId 10 serializes as "id":"10" and not as a JSON
        // number.
        issueType.put("id", String.valueOf(issueTypeId));
        this.issuetype = issueType;
    }

    @Override
    public String toString() {
        // Summary and description are wrapped in single quotes, and the maps print through their
        // own toString, e.g. project={key=ABC}.
        StringBuilder m = new StringBuilder("Fields{project=");
        m.append(this.project);
        m.append(", summary='");
        m.append(this.summary).append('\'').append(", description='");
        m.append(this.description).append('\'').append(", issuetype=");
        return m.append(this.issuetype).append('}').toString();
    }
}
