/*
 * Loads constellation and zodiac records from XML resources and looks constellations up by id or
 * by birth date. Each lookup reparses the whole constellations resource through getConstellations,
 * so results are never cached. The two network methods fetch a web page with htmlparser and return
 * the HTML of the matching div elements.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.data.Zodiac;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.xmlpull.v1.XmlPullParserException;

public class ConstellationUtils {

    /**
     * Twelve icons indexed 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] CONSTELLATION_ICONS = new int[] {R.drawable.ic_constellation_aries, R.drawable.ic_constellation_taurus, R.drawable.ic_constellation_gemini, R.drawable.ic_constellation_cancer, R.drawable.ic_constellation_leo, R.drawable.ic_constellation_virgo, R.drawable.ic_constellation_libra, R.drawable.ic_constellation_scorpio, R.drawable.ic_constellation_sagittarius, R.drawable.ic_constellation_capricornus, R.drawable.ic_constellation_aquarius, R.drawable.ic_constellation_pisces};

    /**
     * Ten category labels, so only indexes 0 to 9 are valid.
     */
    private static final int[] CATEGORY_STRINGS = new int[] {R.string.all, R.string.love, R.string.character, R.string.interest, R.string.wealth, R.string.iq, R.string.occupation, R.string.sociality, R.string.hoax, R.string.comprehensive};

    public static int getConstellationIconById(int constellationId) {

        return CONSTELLATION_ICONS[constellationId];
    }

    /**
     * Indexes the ten-entry category table, not the icon table, so the valid range is 0 to 9.
     */
    public static int getConstellationStringById(int constellationId) {

        return CATEGORY_STRINGS[constellationId];
    }

    /**
     * Linear scan over a freshly parsed list; returns the first entry whose data_id matches, or
     * null when none does.
     */
    public static Constellation getConstellationById(Context context, int dataId) {

        Constellation result = null;

        ArrayList<Constellation> list = getConstellations(context);

        if (list != null && list.size() > 0) {

            for (Constellation cons : list) {

                if (cons != null && dataId == cons.getDataId()) {

                    result = cons;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Each entry's time is read as "M.D–M.D". For example, "3.21–4.19" with month 3 and day 25
     * matches, because 3 equals the start month, 25 is at least 21, and 3 is below the end month
     * 4.
     */
    public static Constellation getConstellationByDate(Context context, int month, int day) {

        Constellation result = null;

        ArrayList<Constellation> list = getConstellations(context);

        if (list != null && list.size() > 0) {

            for (Constellation cons : list) {

                if (cons != null) {

                    String time = cons.getTime();

                    // Splits on the en dash character (U+2013), not on an ASCII hyphen. A null
                    // time throws here, and a non-numeric part throws NumberFormatException below;
                    // neither is caught.
                    String[] times = time.split("\u2013");

                    if (times != null && times.length > 1) {

                        String startTime = times[0];
                        String endTime   = times[1];

                        int startMonth   = 0;
                        int startDay     = 0;

                        int endMonth     = 0;
                        int endDay       = 0;

                        String[] startTimeArray = startTime.split("\\.");
                        String[] endTimeArray   = endTime.split("\\.");

                        if (startTimeArray != null && startTimeArray.length > 1) {

                            startMonth = Integer.parseInt(startTimeArray[0]);
                            startDay   = Integer.parseInt(startTimeArray[1]);
                        }

                        if (endTimeArray != null && endTimeArray.length > 1) {

                            endMonth = Integer.parseInt(endTimeArray[0]);
                            endDay   = Integer.parseInt(endTimeArray[1]);
                        }

                        // A zero value means a side failed to split into month and day, so that
                        // entry is skipped.
                        if (startMonth > 0 && startDay > 0 && endMonth > 0 && endDay > 0) {

                            // This range test only works when the start month is not after the end
                            // month. A range crossing the new year can never pass it.
                            if (((month > startMonth || (month == startMonth && day >= startDay)) && (month < endMonth || (month == endMonth && day <= endDay)))) {

                                result = cons;

                                break;
                            }

                            // Capricorn
                            if ((month == 1 && day <= 19) || (month == 12 && day >= 22)) {

                                // The span from December 22 to January 19 crosses the year end and
                                // is handled by fixed dates. It returns the entry at index 9,
                                // which relies on the XML listing Capricorn tenth. The check runs
                                // for the first entry with parsable dates.
                                result = list.get(9);

                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Walks the pull-parser events to the end of the document and builds one Constellation per
     * matching start tag. When an attribute value names a string resource, it is replaced by that
     * string's text; otherwise the raw value is kept. On a parse or I/O error, the stack trace is
     * printed and the entries read so far are returned.
     */
    public static ArrayList<Constellation> getConstellations(Context context) {

        Resources res = context.getResources();

        ArrayList<Constellation> list = null;

        XmlResourceParser xrp = res.getXml(R.xml.constellations);

        try {

            list = new ArrayList<>();

            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {

                // Any tag whose name ends in "constellation" matches, so a container tag named
                // "constellations" is skipped.
                if ((xrp.getEventType() == XmlResourceParser.START_TAG) && xrp.getName().endsWith("constellation")) {

                    String name = xrp.getAttributeValue(null, "name");

                    // getIdentifier returns 0 when no string resource has this name, so the
                    // literal attribute text is used instead.
                    int id = res.getIdentifier(name, "string", context.getPackageName());
                    if (id != 0) name = res.getString(id);

                    String symbol = xrp.getAttributeValue(null, "value");

                    id = res.getIdentifier(symbol, "string", context.getPackageName());
                    if (id != 0) symbol = res.getString(id);

                    String time = xrp.getAttributeValue(null, "time");

                    id = res.getIdentifier(time, "string", context.getPackageName());
                    if (id != 0) time = res.getString(id);

                    String icon = xrp.getAttributeValue(null, "icon");

                    String dataIdString = xrp.getAttributeValue(null, "data_id");

                    int dataId = 0;

                    // A data_id that is not all digits leaves dataId at 0.
                    if (TextUtils.isDigitsOnly(dataIdString)) {

                        dataId = Integer.parseInt(dataIdString);
                    }

                    String abstractString = xrp.getAttributeValue(null, "description");

                    id = res.getIdentifier(abstractString, "string", context.getPackageName());
                    if (id != 0) abstractString = res.getString(id);

                    String detail = xrp.getAttributeValue(null, "analysis");

                    id = res.getIdentifier(detail, "string", context.getPackageName());
                    if (id != 0) detail = res.getString(id);

                    String best = xrp.getAttributeValue(null, "character");

                    id = res.getIdentifier(best, "string", context.getPackageName());
                    if (id != 0) best = res.getString(id);

                    list.add(new Constellation(name, symbol, time, dataId, icon, abstractString, detail, best));
                }

                // The parser is advanced on every event, including unmatched ones, so the loop
                // always reaches END_DOCUMENT unless an exception stops it.
                xrp.next();
            }
        } catch (XmlPullParserException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            // Closing in finally releases the resource parser even when parsing fails.
            xrp.close();
        }

        return list;
    }

    /**
     * Same event loop as getConstellations, but it matches tags ending in "zodiac" and reads only
     * name, value, icon and data_id.
     */
    public static ArrayList<Zodiac> getZodiacs(Context context) {

        Resources res = context.getResources();

        ArrayList<Zodiac> list = null;

        XmlResourceParser xrp = res.getXml(R.xml.zodiacs);

        try {

            list = new ArrayList<>();

            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {

                if ((xrp.getEventType() == XmlResourceParser.START_TAG) && xrp.getName().endsWith("zodiac")) {

                    String name = xrp.getAttributeValue(null, "name");

                    int id = res.getIdentifier(name, "string", context.getPackageName());
                    if (id != 0) name = res.getString(id);

                    String symbol = xrp.getAttributeValue(null, "value");

                    id = res.getIdentifier(symbol, "string", context.getPackageName());
                    if (id != 0) symbol = res.getString(id);

                    String icon = xrp.getAttributeValue(null, "icon");

                    String dataIdString = xrp.getAttributeValue(null, "data_id");

                    int dataId = 0;

                    if (TextUtils.isDigitsOnly(dataIdString)) {

                        dataId = Integer.parseInt(dataIdString);
                    }

                    list.add(new Zodiac(name, symbol, dataId, icon));
                }

                xrp.next();
            }
        } catch (XmlPullParserException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            xrp.close();
        }

        return list;
    }

    private static final String PHONE_LUCK_URL = "http://www.xzw.com/cx/lnumber/%s.html";

    /**
     * The parser fetches the page from the network in the calling thread, so this must run off the
     * Android main thread. It returns the HTML of every div with class "result", or null on a
     * ParserException.
     */
    public static String getPhoneResult(String phone) {

        String url = String.format(PHONE_LUCK_URL, phone);

        try {

            Parser parser = new Parser(url);

            parser.setEncoding("UTF-8");

            NodeFilter filter = new AndFilter(new TagNameFilter("div"), new HasAttributeFilter("class", "result"));

            NodeList nodes = parser.extractAllNodesThatMatch(filter);

            if (nodes != null) {

                return nodes.toHtml();
            }
        } catch (ParserException e) {

            e.printStackTrace();
        }

        return null;
    }

    private static final String QQ_LUCK_URL = "http://qq.link114.cn/%s";

    /**
     * Same flow as getPhoneResult, but the page is decoded as GBK and the list markup is restyled
     * before it is returned.
     */
    public static String getQQResult(String qq) {

        String url = String.format(QQ_LUCK_URL, qq);

        try {

            Parser parser = new Parser(url);

            parser.setEncoding("GBK");

            NodeFilter filter = new AndFilter(new TagNameFilter("div"), new HasAttributeFilter("class", "listpage_content"));

            NodeList nodes = parser.extractAllNodesThatMatch(filter);

            if (nodes != null) {

                String result = nodes.toHtml();

                if (!TextUtils.isEmpty(result)) {

                    // Order matters. dt tags get a coloured span first, and only then are dd tags
                    // turned into dt, so former dd items stay unstyled. For example,
                    // "<dt>A</dt><dd>B</dd>" becomes "<dt><span …>A</span></dt><dt>B</dt>".
                    result = result.replaceAll("<dt>", "<dt><span style='color: #f93967;'>").replaceAll("</dt>", "</span></dt>").replaceAll("<dd>", "<dt>").replaceAll("</dd>", "</dt>");
                }

                return result;
            }
        } catch (ParserException e) {

            e.printStackTrace();
        }

        return null;
    }
}
