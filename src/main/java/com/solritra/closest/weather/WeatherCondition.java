/*
 * Holds a weather condition's code, name, description and icon name in public fields. All four
 * have setters, and all but the code have getters.
 */
package com.solritra.closest.weather;

public class WeatherCondition {
    public String code;
    public String name;
    public String description;
    public String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
