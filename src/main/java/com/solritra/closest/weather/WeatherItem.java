/*
 * Holds one labelled weather value as strings for value and unit, plus an ItemType that tells
 * which reading it is; the label can be set but has no getter.
 */
package com.solritra.closest.weather;

public class WeatherItem {

    private String label;
    private String value;
    private String unit;
    private ItemType type;

    public String getValue() {
        return value;
    }

    public ItemType getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    //region Setters
    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(ItemType value) {
        this.type = value;
    }

    public void setUnit(String value) {
        this.unit = value;
    }
    //endregion

    public enum ItemType {

        /**
         * The ItemType constants carry no values or methods of their own; they only tag which
         * reading a WeatherItem holds.
         */
        son_durum,
        sicaklik,
        hissedilen_sicaklik,
        nem,
        ruzgar_yonu_kisa,
        ruzgar_yonu,
        ruzgar_derecesi,
        ruzgar_hizi,
        ruzgar_hamlesi,
        basinc,
        gorus,
        uv_index,
        icon,
        icon_kod,
        gunduz_mu
    }
}
