/*
 * Holds three mutable strings for an issue's name, summary and description, each with a plain
 * getter and setter; nothing is validated, so a field stays null until its setter is called.
 */
package com.liferay.logan.lib.metadata;

/**
 * The name, summary and description of the issue an inspector looks for.
 */
public class Metadata {

    public String getDescription() {
        return _description;
    }

    public String getName() {
        return _name;
    }

    public String getSummary() {
        return _summary;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setSummary(String summary) {
        _summary = summary;
    }

    private String _description;
    private String _name;
    private String _summary;
}
