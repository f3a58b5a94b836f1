/*
 * Resolves a string code such as "d_113" or "n_176" to a WeatherIcon record that names a static
 * icon and, for animated entries, an animation resource. The catalog starts empty. The first
 * findIcon call with a non-empty code fills the list through populate, and every later call scans
 * that same list. populate builds 96 entries, one "d_" and one "n_" code for each of 48 numbers,
 * and many codes point at the same icon and animation names. Lookup is an exact, case-sensitive
 * string match that returns the stored entry itself or null.
 */
package com.solritra.closest.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lazily built icon list. The only state is the icons field, which stays null until a
 * lookup or a direct populate call creates it.
 */
public class WeatherIconCatalog {
    /**
     * Non-static inner class, so each instance holds a reference to its enclosing catalog and can
     * only be created through one, as populate does with a plain new. All values are set through
     * setters after construction and no constructor requires any, so strings that are never set
     * stay null.
     */
    public class WeatherIcon {
        private boolean animated;
        /**
         * Animation resource name. populate sets it only on entries whose animated flag is true,
         * so getAnimation returns null for the non-animated entries.
         */
        private String animation;
        /**
         * Lookup key that findIcon compares with String.equals. populate sets it on every entry,
         * so that comparison never dereferences a null code for catalog-built entries.
         */
        private String code;
        /**
         * Static icon name. Several codes share one value: d_185, d_281 and d_311 all resolve to
         * "cloudy_with_sleet_1".
         */
        private String icon;
        /**
         * populate sets this to false for every entry, and this class offers no getter for it.
         */
        private boolean flagged;
        /**
         * Package-private with a default of 0. populate stores 1 or 0 for each entry, and with no
         * getter here only code in the same package can read it.
         */
        int daytime = 0;

        public String getAnimation() {
            return animation;
        }

        public String getCode() {
            return code;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Callers can check this before getAnimation, since only entries marked animated carry an
         * animation name.
         */
        public boolean isAnimated() {
            return animated;
        }

        public void setAnimated(boolean value) {
            animated = value;
        }

        public void setAnimation(String value) {
            animation = value;
        }

        /**
         * Accepts any int. populate only ever passes 0 or 1.
         */
        public void setDaytime(int value) {
            daytime = value;
        }

        public void setCode(String value) {
            code = value;
        }

        public void setIcon(String value) {
            icon = value;
        }

        public void setFlagged(boolean value) {
            flagged = value;
        }
    }

    /**
     * Null until the first populate call. findIcon treats null and empty the same way and rebuilds
     * the list in both cases.
     */
    private List<WeatherIcon> icons;

    /**
     * Returns the catalog's own WeatherIcon object rather than a copy. Setters called on the
     * result therefore change the entry that later lookups see, until populate rebuilds the list.
     */
    public WeatherIcon findIcon(String code) {
        // Null or empty codes return before the list is touched, so such calls never trigger
        // populate.
        if (code == null || code.isEmpty()) {
            return null;
        }
        // Lazy initialisation: the list is built on the first lookup, and rebuilt if it is ever
        // found empty. populate always assigns a fresh list, replacing any earlier one.
        if (icons == null || icons.size() == 0) {
            populate();
        }
        if (icons == null) {
            return null;
        }
        // Linear scan in insertion order. With 96 entries, a code that is not in the list, such as
        // "x_113", costs 96 comparisons before the method returns null.
        for (int i=0; i<icons.size(); i++) {
            // The match is exact and case-sensitive: "d_113" finds the first entry, while "D_113"
            // or "113" matches nothing. Codes in populate are unique, so the first hit is the only
            // hit.
            if (icons.get(i).getCode().equals(code)) {
                return icons.get(i);
            }
        }
            // Reached when no entry's code equals the argument.
            return null;
    }

    /**
     * Rebuilds the whole catalog from scratch each time it runs, discarding the previous list and
     * any changes made to its entries. Entries are appended in pairs, the "d_" code first and then
     * the "n_" code for the same number, running from 113 up to 395.
     */
    void populate() {
        icons = new ArrayList<>();
        // One reused local. Each block assigns a new WeatherIcon to it, fills it and adds it, so
        // list entries never share an instance even when their values match.
        WeatherIcon ii;

        // The first group of non-animated entries, codes 113 to 143, sets only an icon name built
        // from the code itself: "d_113" gets "current_d_113". Their animation stays null.
        ii = new WeatherIcon();
        ii.setCode("d_113");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_113");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_113");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setIcon("current_n_113");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_116");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_116");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_116");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setIcon("current_n_116");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_119");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_119");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_119");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setIcon("current_n_119");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_122");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_122");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_122");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setIcon("current_n_122");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_143");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_143");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_143");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setIcon("current_n_143");
        icons.add(ii);

        // From here most entries are animated and set both an animation name and a separate icon
        // name. The animation name follows the code, so "d_176" gets "anim_d_176" with the icon
        // "light_rain_showers_1".
        ii = new WeatherIcon();
        ii.setCode("d_176");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_176");
        ii.setIcon("light_rain_showers_1");
        icons.add(ii);

        // Night variants use distinct night assets: "n_176" gets "anim_n_176" and
        // "light_rain_showers_n_1".
        ii = new WeatherIcon();
        ii.setCode("n_176");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_176");
        ii.setIcon("light_rain_showers_n_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_179");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_179");
        ii.setIcon("sleet_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_179");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_179");
        ii.setIcon("sleet_showers_n_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_182");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_182");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        // Reuses the 182 pair's assets rather than having its own. findIcon("d_185") returns an
        // entry whose animation is "anim_d_182" and whose icon is "cloudy_with_sleet_1", the same
        // values as "d_182".
        ii = new WeatherIcon();
        ii.setCode("d_185");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_185");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_200");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_d_200");
        ii.setIcon("thundery_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_200");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_200");
        ii.setIcon("thundery_showers_night_1");
        icons.add(ii);

        // The 227 and 230 pairs introduce the light and heavy snow assets that later codes point
        // back to: 320 uses the 227 assets, and 329, 332 and 338 use the 230 assets.
        ii = new WeatherIcon();
        ii.setCode("d_227");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_227");
        ii.setIcon("cloudy_with_light_snow_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_227");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_227");
        ii.setIcon("cloudy_with_light_snow_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_230");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_230");
        ii.setIcon("cloudy_with_heavy_snow_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_230");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_230");
        ii.setIcon("cloudy_with_heavy_snow_night_1");
        icons.add(ii);

        // Non-animated entries again. Each sets only an icon name, "current_d_248" here, and
        // leaves the animation null.
        ii = new WeatherIcon();
        ii.setCode("d_248");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_248");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_248");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_248");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_260");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_248");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_260");
        ii.setAnimated(false);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setIcon("current_d_248");
        icons.add(ii);

        // Code 263 shares the 176 pair's animation and icon. d_263 and d_176 return entries with
        // identical values but separate objects.
        ii = new WeatherIcon();
        ii.setCode("d_263");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_176");
        ii.setIcon("light_rain_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_263");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_176");
        ii.setIcon("light_rain_showers_n_1");
        icons.add(ii);

        // Introduces the "anim_d_266" and "cloudy_with_light_rain_1" assets, which codes 293 and
        // 296 reuse below.
        ii = new WeatherIcon();
        ii.setCode("d_266");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_266");
        ii.setIcon("cloudy_with_light_rain_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_266");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_266");
        ii.setIcon("cloudy_with_light_rain_night_1");
        icons.add(ii);

        // 281 and 284 share the 182 sleet assets, as do 311, 314, 317, 350 and 377 further down.
        ii = new WeatherIcon();
        ii.setCode("d_281");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_281");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_284");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_284");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_293");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_266");
        ii.setIcon("cloudy_with_light_rain_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_293");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_266");
        ii.setIcon("cloudy_with_light_rain_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_296");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_266");
        ii.setIcon("cloudy_with_light_rain_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_296");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_266");
        ii.setIcon("cloudy_with_light_rain_night_1");
        icons.add(ii);

        // 299 introduces the heavy rain showers assets, reused by 305 and 356. 302 does the same
        // for the cloudy heavy rain assets, reused by 308 and 359.
        ii = new WeatherIcon();
        ii.setCode("d_299");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_299");
        ii.setIcon("heavy_rain_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_299");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_299");
        ii.setIcon("heavy_rain_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_302");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_302");
        ii.setIcon("cloudy_with_heavy_rain_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_302");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_302");
        ii.setIcon("cloudy_with_heavy_rain_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_305");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_299");
        ii.setIcon("heavy_rain_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_305");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_299");
        ii.setIcon("heavy_rain_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_308");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_302");
        ii.setIcon("cloudy_with_heavy_rain_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_308");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_302");
        ii.setIcon("cloudy_with_heavy_rain_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_311");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_311");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_314");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_314");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_317");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_317");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        // Code 320 points back at the 227 light snow assets instead of having its own.
        ii = new WeatherIcon();
        ii.setCode("d_320");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_227");
        ii.setIcon("cloudy_with_light_snow_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_320");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_227");
        ii.setIcon("cloudy_with_light_snow_night_1");
        icons.add(ii);

        // 323 introduces the light snow showers assets, reused by 326 and 368.
        ii = new WeatherIcon();
        ii.setCode("d_323");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_323");
        ii.setIcon("light_snow_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_323");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_323");
        ii.setIcon("light_snow_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_326");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_323");
        ii.setIcon("light_snow_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_326");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_323");
        ii.setIcon("light_snow_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_329");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_230");
        ii.setIcon("cloudy_with_heavy_snow_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_329");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_230");
        ii.setIcon("cloudy_with_heavy_snow_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_332");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_230");
        ii.setIcon("cloudy_with_heavy_snow_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_332");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_230");
        ii.setIcon("cloudy_with_heavy_snow_night_1");
        icons.add(ii);

        // 335 introduces the heavy snow showers assets, reused by 371 and 395.
        ii = new WeatherIcon();
        ii.setCode("d_335");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_335");
        ii.setIcon("heavy_snow_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_335");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_335");
        ii.setIcon("heavy_snow_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_338");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_230");
        ii.setIcon("cloudy_with_heavy_snow_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_338");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_230");
        ii.setIcon("cloudy_with_heavy_snow_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_350");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_350");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        // Code 353 reuses the 176 light rain showers assets, as 263 does.
        ii = new WeatherIcon();
        ii.setCode("d_353");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_176");
        ii.setIcon("light_rain_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_353");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_176");
        ii.setIcon("light_rain_showers_n_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_356");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_299");
        ii.setIcon("heavy_rain_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_356");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_299");
        ii.setIcon("heavy_rain_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_359");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_302");
        ii.setIcon("cloudy_with_heavy_rain_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_359");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_302");
        ii.setIcon("cloudy_with_heavy_rain_night_1");
        icons.add(ii);

        // 362, 365 and 374 share the 179 sleet showers assets.
        ii = new WeatherIcon();
        ii.setCode("d_362");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_179");
        ii.setIcon("sleet_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_362");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_179");
        ii.setIcon("sleet_showers_n_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_365");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_179");
        ii.setIcon("sleet_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_365");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_179");
        ii.setIcon("sleet_showers_n_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_368");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_323");
        ii.setIcon("light_snow_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_368");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_323");
        ii.setIcon("light_snow_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_371");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_335");
        ii.setIcon("heavy_snow_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_371");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_335");
        ii.setIcon("heavy_snow_showers_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_374");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_179");
        ii.setIcon("sleet_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_374");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_179");
        ii.setIcon("sleet_showers_n_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_377");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_182");
        ii.setIcon("cloudy_with_sleet_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_377");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_182");
        ii.setIcon("cloudy_with_sleet_night_1");
        icons.add(ii);

        // 386 and 392 share the 200 thundery showers assets, while 389 has its own.
        ii = new WeatherIcon();
        ii.setCode("d_386");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_d_200");
        ii.setIcon("thundery_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_386");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_200");
        ii.setIcon("thundery_showers_night_1");
        icons.add(ii);

        // Has its own pair, "anim_d_389" and "thunderstorms_1", which no other code uses.
        ii = new WeatherIcon();
        ii.setCode("d_389");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_d_389");
        ii.setIcon("thunderstorms_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_389");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_389");
        ii.setIcon("thunderstorms_night_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("d_392");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_d_200");
        ii.setIcon("thundery_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_392");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_200");
        ii.setIcon("thundery_showers_night_1");
        icons.add(ii);

        // Last pair added. After this block the list holds 96 entries, and findIcon returns null
        // for any code outside them.
        ii = new WeatherIcon();
        ii.setCode("d_395");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(1);
        ii.setAnimation("anim_d_335");
        ii.setIcon("heavy_snow_showers_1");
        icons.add(ii);

        ii = new WeatherIcon();
        ii.setCode("n_395");
        ii.setAnimated(true);
        ii.setFlagged(false);
        ii.setDaytime(0);
        ii.setAnimation("anim_n_335");
        ii.setIcon("heavy_snow_showers_night_1");
        icons.add(ii);

    }
}
