/*
 * Parses a JSON newsfeed into article objects and keeps only posts from about the past year. The
 * Newsfeed constructor walks the "posts" array and builds one NewsArticle for each post it keeps.
 * Each NewsArticle fills its text fields and derives month, day and year display strings from an
 * MM/DD/YY date. It then splits the HTML body into plain-text paragraphs and collects image
 * sources and link targets. Image URLs are queued on one static background executor shared by all
 * articles, which adds decoded bitmaps to each article's list later, so image lists fill after
 * construction returns.
 */
package net.renraren.wagnetmobile.dataobjects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Contains Newsfeed articles and announcements
 */

public class Newsfeed
{
    /**
     * Filled by the constructor in feed order; getArticles hands out this same list rather than a
     * copy.
     */
    private ArrayList<NewsArticle> articles = new ArrayList<>();
    private ArrayList<NewsArticle> announcements = new ArrayList<>();
    /**
     * Static, so every Newsfeed and NewsArticle shares one worker thread: downloads run one at a
     * time in the order they were queued, and the thread is not tied to any single feed.
     */
    private static final ExecutorService imageExecutor = Executors.newSingleThreadExecutor();

    public Newsfeed(JSONObject newsfeedJson)
    {
        // Store only recent newsfeed articles.
        // The articles are expected in order of most recent to least recent.

        Calendar currentDate = Calendar.getInstance();

        // Any exception, such as a missing "posts" or "date" key, ends the loop without a message
        // and keeps the articles already added.
        try
        {
            JSONArray posts = newsfeedJson.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++)
            {
                String postDate = posts.getJSONObject(i).getString("date");

                // isValid is checked first, so a blank date or the text "null" skips the recency
                // test and the post is added anyway; a non-blank but unparseable date also passes,
                // because isRecentDate returns true for it.
                if (isValid(postDate) && !isRecentDate(currentDate, postDate))
                {
                    // Return once an article is found that is no longer recent. Subsequent articles will be older.
                    return;
                }

                // NewsArticle catches its own parse errors, so a malformed post still adds an
                // article with "--" placeholders.
                articles.add(new NewsArticle(posts.getJSONObject(i)));
            }
        }
        catch (Exception e) {}
    }

    /**
     *
     * @param currentDate - the current date
     * @param dateToCheck - MM/DD/YY date
     * @return true if the date to check is within about the past year, or if it could not be parsed
     */
    public boolean isRecentDate(Calendar currentDate, String dateToCheck)
    {
        // Parse dates
        int currentDay;
        int dayToCheck;
        int currentMonth;
        int monthToCheck;
        int currentYear;
        int yearToCheck;

        try
        {
            currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
            // Reads fixed positions of MM/DD/YY: characters 3-4 are the day, 0-1 the month and 6-7
            // the year; a string that is too short or holds non-digits throws and falls to the
            // catch.
            dayToCheck = Integer.parseInt("" + dateToCheck.charAt(3) + dateToCheck.charAt(4));

            // Calendar months are zero-based, the date string's are not
            currentMonth = currentDate.get(Calendar.MONTH) + 1;
            monthToCheck = Integer.parseInt("" + dateToCheck.charAt(0) + dateToCheck.charAt(1));

            // Subtracting 2000 puts the current year on the same two-digit scale as the YY field.
            currentYear = currentDate.get(Calendar.YEAR) - 2000;
            yearToCheck = Integer.parseInt("" + dateToCheck.charAt(6) + dateToCheck.charAt(7));
        }
        catch (Exception e)
        {
            System.out.println("Could not parse date for article - " + dateToCheck);
            return true;
        }

        // Any date from the current year or later is recent
        if (yearToCheck > currentYear - 1)
        {
            return true;
        }
        // A date from the previous year is only recent if it's later in the year than the current date
        else if (yearToCheck == currentYear - 1)
        {
            // Example with today at month 3, day 15 and two-digit year 25: 04/01/24 is recent
            // (month 4 > 3), 03/20/24 is recent (day 20 > 15), 03/10/24 and 03/15/24 are not, and
            // anything from year 23 or earlier falls through to false.
            if (monthToCheck > currentMonth)
            {
                return true;
            }
            // Same month = compare the days
            else if (monthToCheck == currentMonth)
            {
                if (dayToCheck > currentDay)
                {
                    return true;
                }
            }
        }
        // Reached for a previous-year date on or before today's month and day, and for every
        // earlier year.
        return false;
    }

    public ArrayList<NewsArticle> getArticles() { return articles; }

    public boolean isValid(String value)
    {
        // Treats null, the empty string and the literal text "null" as missing; it is used both
        // for post dates and for each article field.
        return (value != null && !value.equals("") && !value.equals("null"));
    }

    public class NewsAnnouncement {}

    /**
     * Inner (non-static) class, so each article belongs to a Newsfeed instance and calls its
     * isValid. Fields start as "--" so display code gets a placeholder when a JSON value is
     * missing, blank or never reached.
     */
    public class NewsArticle
    {
        private String postedBy = "--";
        private String title = "--";
        private String body = "--";
        private String date = "--";
        private String monthShort = "--";
        private String monthFull = "--";
        private String day = "--";
        private String year = "--";
        private String formattedDate = "--";

        /**
         * Replaced once by splitIntoElements through setBodyParagraphs.
         */
        private ArrayList<String> bodyParagraphs = new ArrayList<>();

        /**
         * Written by the executor thread and read through getImages, so both sides synchronize on
         * this list. Failed downloads are skipped, so positions here need not line up with
         * imageStrings.
         */
        private ArrayList<Bitmap> images = new ArrayList<>();
        /**
         * Full image URLs in body order, recorded just after each download is queued.
         */
        private ArrayList<String> imageStrings = new ArrayList<>();

        private ArrayList<String> links = new ArrayList<>();

        public NewsArticle(JSONObject postJson)
        {
            // Fields are read in order and any exception stops the rest: a missing key leaves
            // later fields at "--", and a short date string throws inside getDateValues, so the
            // body is never split and no images are queued.
            try
            {
                String temp = postJson.getString("postedby");
                if (isValid(temp)) { postedBy = temp; }

                temp = postJson.getString("title");
                // Only the title is trimmed; body text is trimmed per paragraph later by clean.
                if (isValid(temp)) { title = temp.trim(); }

                temp = postJson.getString("body");
                if (isValid(temp)) { body = temp; }

                temp = postJson.getString("date");
                if (isValid(temp))
                {
                    date = temp;
                    // Runs only for a valid date, so a missing date keeps every date field at
                    // "--".
                    getDateValues(this);
                }

                // Runs even when the body stayed "--", which then becomes the single paragraph
                // "--".
                splitIntoElements(this);
            }
            catch (Exception e)
            {
                // Uses the title as parsed so far, which is "--" if the failure came before the
                // title was read.
                System.out.println("ERROR: Could not parse data for article - " + title);
            }
        }

        /**
         * Writes into the given article but reads date, monthFull and year from this instance; the
         * constructor passes this, so both are the same object. Example: "03/07/24" gives day
         * "07", year "24", March/Mar and formattedDate "March 07, 2024". A month outside 01-12
         * leaves both names at "--", giving "-- 07, 2024".
         */
        public void getDateValues(NewsArticle article)
        {
            article.day = "" + date.charAt(3) + date.charAt(4);
            article.year = "" + date.charAt(6) + date.charAt(7);

            String month = "" + date.charAt(0) + date.charAt(1);

            if (month.equals("01")) {article.monthFull = "January"; article.monthShort = "Jan";}
            else if (month.equals("02")) {article.monthFull = "February"; article.monthShort = "Feb";}
            else if (month.equals("03")) {article.monthFull = "March"; article.monthShort = "Mar";}
            else if (month.equals("04")) {article.monthFull = "April"; article.monthShort = "Apr";}
            else if (month.equals("05")) {article.monthFull = "May"; article.monthShort = "May";}
            else if (month.equals("06")) {article.monthFull = "June"; article.monthShort = "Jun";}
            else if (month.equals("07")) {article.monthFull = "July"; article.monthShort = "Jul";}
            else if (month.equals("08")) {article.monthFull = "August"; article.monthShort = "Aug";}
            else if (month.equals("09")) {article.monthFull = "September"; article.monthShort = "Sep";}
            else if (month.equals("10")) {article.monthFull = "October"; article.monthShort = "Oct";}
            else if (month.equals("11")) {article.monthFull = "November"; article.monthShort = "Nov";}
            else if (month.equals("12")) {article.monthFull = "December"; article.monthShort = "Dec";}

            article.formattedDate = monthFull + " " + article.day + ", 20" + year;
        }

        /**
         * Each "<p>" starts a new paragraph: the text gathered so far is passed through clean and
         * stored only if non-empty. Example: "<p>Hi</p><p>Yo" yields ["Hi", "Yo"].
         */
        public void splitIntoElements(NewsArticle article)
        {
            String html = article.getBody();

            ArrayList<String> paragraphs = new ArrayList<>();

            String element = "";

            for (int i = 0; i < html.length(); i++)
            {
                if (html.startsWith("<p>", i))
                {
                    // Cutting the tag out, rather than stepping past it, leaves the character that
                    // followed it at index i for the append below; the shortened html is also what
                    // the src and href searches later run on.
                    html = html.substring(0, i) + html.substring(i + 3);
                    element = clean(element);
                    // Text holding only tags or whitespace cleans to empty and is dropped.
                    if (element.length() > 0)
                    {
                        paragraphs.add(element);
                        element = "";
                    }
                }

                // The bound check covers a "<p>" at the very end, where removing it leaves i equal
                // to the new length.
                if (i < html.length()) { element += html.charAt(i); }
            }

            // Text after the last "<p>", or the whole body when there is none, becomes the final
            // paragraph.
            String temp = clean(element);
            if (temp.length() > 0)
            {
                paragraphs.add(temp);
            }

            article.setBodyParagraphs(paragraphs);

            // The pattern is non-greedy, so each match ends at the first closing quote.
            Matcher srcMatcher = Pattern.compile("src=\\\"(.*?)\"").matcher(html);
            while (srcMatcher.find())
            {
                // group() is the whole match, so cutting 5 characters removes src=" and cutting
                // the last one removes the closing quote. For example, src="img/a.png" gives
                // img/a.png, which does not start with 'h' and so gets the site's base URL in
                // front. An empty src stays empty and is still queued and recorded.
                String url = srcMatcher.group().substring(5, srcMatcher.group().length() - 1);
                if (url.length() > 0 && url.charAt(0) != 'h') { url = "https://www.newsportal.example/" + url; }

                downloadImage(url);

                article.imageStrings.add(url);
            }

            Matcher hrefMatcher = Pattern.compile("href=\\\"(.*?)\"").matcher(html);
            while (hrefMatcher.find())
            {
                // Cutting 6 characters removes href=" from the match; the path placeholder is
                // swapped for the site address, and links are only stored, never fetched.
                String link = hrefMatcher.group().substring(6,hrefMatcher.group().length() - 1).replace("{$http_path}", "https://www.newsportal.example");
                article.links.add(link);
            }
        }

        /**
         * Drops every character from each '<' through the next '>' inclusive, then replaces a
         * fixed set of HTML entities and trims. Example: "<b>A &amp; B</b>&nbsp;" gives "A & B".
         * Everything after an unclosed '<' is dropped.
         */
        public String clean(String string)
        {
            char c[] = string.toCharArray();
            String str = "";
            boolean isAllowed = true;

            for (char chars : c)
            {
                if (chars == '<')isAllowed = false;

                if (isAllowed)
                    str = str + chars;

                if (chars == '>') isAllowed = true;
            }

            // These are strings that we still want to appear, but we want to be replaced with their corresponding characters.
            str = str.replace("&amp;", "&").replace("&rdquo;", "\"").replace("&ldquo;", "\"").replace("&rsquo;", "'");
            // "&amp;" is replaced first, so "&amp;nbsp;" becomes "&nbsp;" and then a space. The
            // spaced variants keep " &nbsp; " from leaving two spaces.
            str = str.replace("&lsquo;", "'").replace(" &nbsp; ", " ").replace(" &nbsp;", " ").replace("&nbsp; ", " ");
            str = str.replace("&nbsp;", " ").replace("&ndash;", "-").replace("&reg;", "®");

            return str.trim();
        }

        //--- GETTERS -----------------------------------------------------------------------------------------------------------------------------------------------------------

        public String getPostedBy() {return postedBy;}

        public String getTitle() {return title;}

        public String getBody() {return body;}

        public String getDate() {return date;}

        public String getMonthShort() {return monthShort;}

        public String getMonthFull() {return monthFull;}

        public String getDay() {return day;}

        public String getYear() {return year;}

        public String getFormattedDate() {return formattedDate;}

        public ArrayList<String> getBodyParagraphs() {return bodyParagraphs;}
        public void setBodyParagraphs(ArrayList<String> paragraphs) {bodyParagraphs = paragraphs;}

        public ArrayList<String> getLinks() {return links;}

        /**
         * Returns a copy taken under the list's lock, so the caller can iterate it while downloads
         * keep adding; call again later to see images that arrived since.
         */
        public ArrayList<Bitmap> getImages() { synchronized (images) { return new ArrayList<>(images); } }

        /**
         * Each call queues the download on a shared single-thread executor. images is filled later, so getImages
         * may be incomplete right after construction. Only decodable images are added, and
         * failures are printed and dropped.
         */
        public void downloadImage(String URL)
        {
            // The parameter named URL is a variable; in new URL(URL) the first URL still names the
            // java.net class.
            imageExecutor.execute(() ->
            {
                // Try-with-resources closes the stream after decoding; a cast failure for a
                // non-HTTP scheme or a malformed URL is caught below like any other download
                // error.
                try (InputStream in = ((HttpURLConnection) new URL(URL).openConnection()).getInputStream())
                {
                    Bitmap image = BitmapFactory.decodeStream(in);
                    // Locks the same list object that getImages locks.
                    if (image != null) { synchronized (images) { images.add(image); } }
                }
                catch (Exception e) { System.out.println("ERROR: Could not load image from " + URL); }
            });
        }
    }
}
