/*
 * Holds the address parts of one place together with an AddressLevel that says which part is the
 * place itself, and formatAddress turns them into a short label. The label is that part followed,
 * when one is found, by a single wider part, chosen by walking outward past parts that are null or
 * equal to the place's own part. Fields are public and also reachable through getters and setters,
 * and formatAddress reads them through the getters.
 */
package com.solritra.closest.weather;

public class PlaceName {
    /**
     * Ordered from widest to narrowest; none makes formatAddress fall back to the full name.
     */
    public enum AddressLevel {
        country,
        state,
        county,
        city,
        district,
        street,
        none
    }

    public String fullName;
    public String country;
    public String state;
    public String county;
    public String city;
    public String district;
    public String street;
    public String locationId;
    public AddressLevel level;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCounty() {
        return county;
    }

    public String getState() {
        return state;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Outside the county level a county is never printed: when it is set and differs from the own
     * part, the street, district and city branches append the country instead. Worked example:
     * level street, street "Atatürk Cd", district null and city "Izmir" give "Atatürk Cd, Izmir";
     * had city also been "Atatürk Cd", the walk would go on to county, state and country. Parts
     * are compared with equals, so a difference only in case or spacing counts as different.
     */
    public String formatAddress() {
        switch (level) {
            case street:
                if (getDistrict() != null && !getDistrict().equals(getStreet())) {
                    return getStreet() + ", " + getDistrict();
                }
                if (getCity() != null && !getCity().equals(getStreet())) {
                    return getStreet() + ", " + getCity();
                }
                if (getCounty() == null || getCounty().equals(getStreet())) {
                    if (getState() == null || getState().equals(getStreet())) {
                        if (getCountry() != null && !getCountry().equals(getStreet())) {
                            return getStreet() + ", " + getCountry();
                        }
                        return getStreet();
                    }
                    return getStreet() + ", " + getState();
                }
                return getStreet() + ", " + getCountry();
            case district:
                if (getCity() != null && !getCity().equals(getDistrict())) {
                    return getDistrict() + ", " + getCity();
                }
                if (getCounty() == null || getCounty().equals(getDistrict())) {
                    if (getState() == null || getState().equals(getDistrict())) {
                        if (getCountry() != null && !getCountry().equals(getDistrict())) {
                            return getDistrict() + ", " + getCountry();
                        }
                        return getDistrict();
                    }
                    return getDistrict() + ", " + getState();
                }
                return getDistrict() + ", " + getCountry();
            // For example, city "Ankara" with country "Türkiye" and no county or state gives
            // "Ankara, Türkiye". If the country equals the city, the result is just "Ankara".
            case city:
                if (getCounty() == null || getCounty().equals(getCity())) {
                    if (getState() == null || getState().equals(getCity())) {
                        if (getCountry() != null && !getCountry().equals(getCity())) {
                            return getCity() + ", " + getCountry();
                        }
                        return getCity();
                    }
                    return getCity() + ", " + getState();
                }
                return getCity() + ", " + getCountry();
            // At county level only the state or the country can follow, and the state wins
            // whenever it is set and differs.
            case county:
                if (getState() == null || getState().equals(getCounty())) {
                    if (getCountry() != null && !getCountry().equals(getCounty())) {
                        return getCounty() + ", " + getCountry();
                    }
                    return getCounty();
                }
                return getCounty() + ", " + getState();
            case state:
                if (getCountry() != null && !getCountry().equals(getState())) {
                    return getState() + ", " + getCountry();
                }
                return getState();
            // The country level prints the country alone with nothing appended.
            case country:
                return getCountry();
            default:
                return getFullName();
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFullName(String fullname) {
        this.fullName = fullname;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setLevel(AddressLevel level) {
        this.level = level;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
