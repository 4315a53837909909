/*
 * Searches a remote flashcard-set service either by keyword or by user name and lists the matching
 * sets; tapping a row with at least one term opens a preview screen. The two buttons run
 * startSetSearch or startUserSearch, which record the query, lock orientation and pass a callback
 * to ProgressTask.runWithProgress. That callback calls searchSetsByTerm or fetchUserSets, both of
 * which get JSON through fetchContent and map each set object to a ReducedQuizletSet that is added
 * to the adapter. The adapter is built over the foundSets list, which onSaveInstanceState parcels
 * and onCreate restores. Network failures are reported by a dialog from fetchContent whose OK
 * button closes the activity, and the fetch methods then return null.
 */
package com.lorvavan.flashcards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.MessageDialog;
import app.dialog.ScrollMessageDialog;
import app.util.Logger;
import app.util.ProgressTask;
import app.util.ScreenUtils;

import com.lorvavan.flashcards.pro.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActivityQuizletSearchPublic extends BaseActivity {

    /**
     * Holds the seven set fields that the result row and the preview screen need; it is Parcelable
     * so the whole result list can go into the saved-instance bundle. The parcel constructor reads
     * id, title, description, langTerms, langDefinitions, termCount and createdBy in exactly the
     * order writeToParcel writes them, so adding a field means changing both in step.
     */
    private static class ReducedQuizletSet implements Parcelable {

        /**
         * Needed so getParcelableArrayList in onCreate can rebuild the items; it delegates to the
         * private parcel constructor.
         */
        public static final Creator<ReducedQuizletSet> CREATOR = new Creator<ReducedQuizletSet>() {
            @Override
            public ReducedQuizletSet createFromParcel(Parcel in) {
                return new ReducedQuizletSet(in);
            }

            @Override
            public ReducedQuizletSet[] newArray(int size) {
                return new ReducedQuizletSet[size];
            }
        };

        private int id;

        private String title;

        private String description;

        private String langTerms;

        private String langDefinitions;

        private int termCount;

        private String createdBy;

        // constructor

        public ReducedQuizletSet(int id, String title, String description, String langTerms, String langDefinitions, int termCount, String createdBy) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.langTerms = langTerms;
            this.langDefinitions = langDefinitions;
            this.termCount = termCount;
            this.createdBy = createdBy;

        }

        // from parcel

        private ReducedQuizletSet(Parcel parcel) {
            id = parcel.readInt();
            title = parcel.readString();
            description = parcel.readString();
            langTerms = parcel.readString();
            langDefinitions = parcel.readString();
            termCount = parcel.readInt();
            createdBy = parcel.readString();
        }

        /**
         * The parcel carries no file descriptors, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getLangDefinitions() {
            return langDefinitions;
        }

        public String getLangTerms() {
            return langTerms;
        }

        public int getTermCount() {
            return termCount;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(langTerms);
            dest.writeString(langDefinitions);
            dest.writeInt(termCount);
            dest.writeString(createdBy);
        }
    }

    // ########## Static constants ##########

    // incoming extras
    private static final String KEY_EXTRA_PASSED_USER_ID = "KEUID";

    // outgoing extras
    private static final String KEY_EXTRA_USER_ID = "KEY_EXTRA_USER_ID";
    /**
     * Keys under which the user id and the tapped set's fields are passed to the preview screen.
     */
    private static final String KEY_EXTRA_CLICKED_QUIZLET_SET_DESCRIPTION = "KEY_EXTRA_CLICKED_QUIZLET_SET_DESCRIPTION";
    private static final String KEY_EXTRA_CLICKED_QUIZLET_SET_TITLE = "KEY_EXTRA_CLICKED_QUIZLET_SET_TITLE";
    private static final String KEY_EXTRA_CLICKED_QUIZLET_SET_ID = "KEY_EXTRA_CLICKED_QUIZLET_SET_ID";
    private static final String KEY_EXTRA_CLICKED_QUIZLET_SET_CREATED_BY = "KEY_EXTRA_CLICKED_QUIZLET_SET_CREATED_BY";

    // incoming instance state
    private static final String KEY_SAVE_INSTANCE_PASSED_USER_ID = "KEY_SAVE_INSTANCE_PASSED_USER_ID";
    /**
     * Keys for what onSaveInstanceState stores: the user id, the last search type and text, and
     * the list of found sets.
     */
    private static final String KEY_SAVE_INSTANCE_LAST_ENTERED_SEARCH_TEXT = "KEY_SAVE_INSTANCE_LAST_ENTERED_SEARCH_TEXT";
    private static final String KEY_SAVE_INSTANCE_LAST_SEARCH_TYPE = "KEY_SAVE_INSTANCE_LAST_SEARCH_TYPE";
    private static final String KEY_SAVE_INSTANCE_ARRAY_LIST_FOUND_SETS = "KEY_SAVE_INSTANCE_ARRAY_LIST_FOUND_SETS";


    // ########## Private variables ##########

    private Resources resources;
    private ThemeApplier themeApplier;
    private boolean stylesApplied = false;

    private int userId = -1;
    /**
     * Set to "set" or "user" by the matching search method and carried through saved state
     * together with lastSearchText.
     */
    private String lastSearchType = "";
    private String lastSearchText = "";
    /**
     * List behind resultsAdapter: a new empty list on first creation, the parcelled one after
     * recreation.
     */
    private ArrayList<ReducedQuizletSet> foundSets;

    // ui
    private RelativeLayout rootLayout;
    private EditText searchEditText;
    private Button searchSetButton;
    private Button searchUserButton;
    private ListView resultsListView;
    private ArrayAdapter<ReducedQuizletSet> resultsAdapter;

    // ########## Private methods ##########

    /**
     * The service's address: the one written here, unless the system property "quizlet.base.url"
     * points it elsewhere (e.g. at the local stand-in in stubs/).
     */
    static String getBaseUrl() {
        return System.getProperty("quizlet.base.url", "https://api.quizlet.com");
    }

    private int readUserId(Bundle savedInstanceState) {
        return savedInstanceState == null ? getIntent().getExtras().getInt(KEY_EXTRA_PASSED_USER_ID) : savedInstanceState.getInt(KEY_SAVE_INSTANCE_PASSED_USER_ID);
    }

    private ArrayAdapter<ReducedQuizletSet> createResultsAdapter(List<ReducedQuizletSet> listOfFoundSets) {
        return new ArrayAdapter<ReducedQuizletSet>(this, R.layout.list_item_activity_quizlet_search, R.id.listItemActivityQuizletSearchTextViewTitle, listOfFoundSets) {

            // all below to prevent creating and destroying obects again and again.

            private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            private int colorBgEven = resources.getColor(R.color.color_listview_item_background_even);
            private int colorBgOdd = resources.getColor(R.color.color_listview_item_background_odd);

            private final String FLASHCARDS_LABEL = resources.getString(R.string.flashcards_plural);
            // Overwritten on every getView call with the item at the requested position.
            private ReducedQuizletSet quizletSet;

            private void applyStylesLater(final View rootView) {
                // Styling is posted to run later. If the themeApplier does not exist yet at that
                // point, the row stays unstyled.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (themeApplier != null) {
                            themeApplier.applyStyles(rootView, false);
                        }
                    }
                });
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                TextView tvTitle;
                TextView tvLanguages;
                TextView tvTermCount;
                TextView tvCreatedBy;

                quizletSet = listOfFoundSets.get(position);

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_activity_quizlet_search, parent, false);
                    // Only newly inflated rows are styled; a recycled convertView keeps the
                    // styling it got when it was first inflated.
                    applyStylesLater(convertView);
                }

                // Background alternates by position, e.g. rows 0 and 2 get the even colour and row
                // 1 the odd one; it is set on every call because a recycled view may have shown a
                // row of the other parity.
                convertView.setBackgroundColor((position % 2 == 0) ? colorBgEven : colorBgOdd);

                tvTitle = (TextView) convertView.findViewById(R.id.listItemActivityQuizletSearchTextViewTitle);
                tvLanguages = (TextView) convertView.findViewById(R.id.listItemActivityQuizletSearchTextViewLangTermsAndDefinitions);
                tvTermCount = (TextView) convertView.findViewById(R.id.listItemActivityQuizletSearchTextViewTermCount);
                tvCreatedBy = (TextView) convertView.findViewById(R.id.listItemActivityQuizletSearchTextViewCreatedBy);

                tvTitle.setText(quizletSet.getTitle());
                // Terms and definitions languages are joined with a slash, e.g. "en" and "es" show
                // as "en/es".
                tvLanguages.setText(quizletSet.getLangTerms() + "/" + quizletSet.getLangDefinitions());
                // A term count of 25 shows as "25 " followed by the plural label.
                tvTermCount.setText(quizletSet.getTermCount() + " " + FLASHCARDS_LABEL);
                tvCreatedBy.setText(quizletSet.getCreatedBy());

                return convertView;
            }
        };
    }

    /**
     * Returns null when fetchContent failed, its dialog already showing, and otherwise one entry
     * per object in the "sets" array; a response without "total_pages" or "sets", or a set missing
     * any of the seven keys read below, makes getInt, getString or getJSONArray throw
     * JSONException to the caller.
     */
    private ArrayList<ReducedQuizletSet> searchSetsByTerm(String term) throws JSONException {

        ArrayList<ReducedQuizletSet> listOfFoundSets = new ArrayList<>();
        // The encoded term goes after q=, and per_page asks for up to 500 sets in one response.
        final String setsSearchPrefix = getBaseUrl() + "/2.0/search/sets?client_id=YOUR_CLIENT_ID&per_page=500&q=";
        String JSONResponse;
        JSONObject jsonResultObj;

        String setTitle;
        String setDescription;
        String langTerms;
        String langDefs;
        String createdBy;
        int numberOfCards;
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into "+", e.g. "french verbs" is sent as q=french+verbs.
        String fullURL = setsSearchPrefix + URLEncoder.encode(term);
        int totalPages;
        final int connectionTimeout = 5000;
        final int socketTimeout = 8000;

        Logger.logDebug("Full URL == " + fullURL);

        JSONResponse = fetchContent(fullURL, connectionTimeout, socketTimeout);

        if (JSONResponse == null) {
            // we got an error. message dialog shown by fetchContent()
            return null;
        }

        // Parsing the body as an object means a top-level JSON array or non-JSON text throws
        // JSONException here.
        jsonResultObj = new JSONObject(JSONResponse);
        totalPages = jsonResultObj.getInt("total_pages");

        // result is ok

        JSONArray setsInfoArray = jsonResultObj.getJSONArray("sets");

        int foundSetCount = setsInfoArray.length();

        for (int m = 0; m < foundSetCount; m++) {

            JSONObject setObject = setsInfoArray.getJSONObject(m);

            int id = setObject.getInt("id");
            setTitle = setObject.getString("title");
            setDescription = setObject.getString("description");
            langTerms = setObject.getString("lang_terms");
            langDefs = setObject.getString("lang_definitions");
            numberOfCards = setObject.getInt("term_count");
            createdBy = setObject.getString("created_by");

            listOfFoundSets.add(new ReducedQuizletSet(id, setTitle, setDescription, langTerms, langDefs, numberOfCards, createdBy));
        }

        return listOfFoundSets;
    }

    /**
     * Asks for the named user's sets and expects a bare JSON array; the name is URL-encoded and
     * substituted for %s, e.g. "x y" gives /2.0/users/x+y/sets. Returns null after a fetch
     * failure, as searchSetsByTerm does.
     */
    private ArrayList<ReducedQuizletSet> fetchUserSets(String userName) throws JSONException {

        ArrayList<ReducedQuizletSet> listOfFoundSets = new ArrayList<>();
        final String userSetsSearchPrefix = "/2.0/users/%s/sets?client_id=YOUR_CLIENT_ID&per_page=500";
        String response;
        final int connectionTimeout = 5000;
        final int socketTimeout = 8000;

        response = fetchContent(getBaseUrl() + String.format(userSetsSearchPrefix, URLEncoder.encode(userName)), connectionTimeout, socketTimeout);

        if (response == null) {
            // we got an error. message dialog shown in fetchContent()
            return null;
        }

        // nextValue reports the top-level JSON type; once an object has been ruled out the body is
        // parsed again below as a JSONArray.
        Object resultObject = new JSONTokener(response).nextValue();

        if (resultObject instanceof JSONObject) {
            // an object instead of an array cannot be handled here, so no sets are returned
            return listOfFoundSets;
        }

        // parse the response as an array of sets

        JSONArray userSetsArray = new JSONArray(response);

        int foundSetCount = userSetsArray.length();

        for (int m = 0; m < foundSetCount; m++) {

            JSONObject setObject = userSetsArray.getJSONObject(m);

            int id = setObject.getInt("id");
            String setTitle = setObject.getString("title");
            String setDescription = setObject.getString("description");
            String langTerms = setObject.getString("lang_terms");
            String langDefs = setObject.getString("lang_definitions");
            int numberOfCards = setObject.getInt("term_count");
            String createdBy = setObject.getString("created_by");

            listOfFoundSets.add(new ReducedQuizletSet(id, setTitle, setDescription, langTerms, langDefs, numberOfCards, createdBy));
        }

        return listOfFoundSets;
    }

    /**
     * Clears the current rows first, so even an empty query leaves the list blank. A non-empty
     * query is remembered in lastSearchType and lastSearchText, and the callback's execute calls
     * searchSetsByTerm while onSuccess adds any non-null results to the adapter.
     */
    private void startSetSearch() {
        resultsAdapter.clear();

        final String searchText = searchEditText.getText().toString().trim();
        if (searchText.isEmpty()) {
            return;
        }

        lastSearchType = "set";
        lastSearchText = searchText;

        try {
            // Orientation is locked for the search and released in onSuccess when results arrive,
            // or in the catch block if starting the task throws; after a failed fetch it stays
            // locked until the error dialog finishes the activity.
            ScreenUtils.lockOrientationToRotation(this);
            ProgressTask.runWithProgress(this, resources.getString(R.string.please_wait), resources.getString(R.string.searching), new ProgressTask.TaskCallback() {

                // Starts as an empty list but is replaced by execute; null marks a failed fetch,
                // and onSuccess then adds nothing.
                ArrayList<ReducedQuizletSet> results = new ArrayList<>();

                @Override
                public void onSuccess() {
                    if (results != null) {
                        resultsAdapter.addAll(results);
                        ScreenUtils.unlockOrientation(ActivityQuizletSearchPublic.this);
                        ScreenUtils.hideKeyboard(ActivityQuizletSearchPublic.this);
                    }
                }

                @Override
                public void execute() throws JSONException {
                    results = searchSetsByTerm(searchText);

                    if (results != null) {
                        Logger.logInfo("setsFound.size() == " + results.size());
                    }
                }
            });
        }
        catch (Exception e) {
            Logger.logError(e);
            ScreenUtils.unlockOrientation(ActivityQuizletSearchPublic.this);
        }
        finally {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same flow as startSetSearch, but records the type "user" and treats the text as a user name
     * for fetchUserSets.
     */
    private void startUserSearch() {
        resultsAdapter.clear();

        final String searchText = searchEditText.getText().toString().trim();
        if (searchText.isEmpty()) {
            return;
        }

        lastSearchType = "user";
        lastSearchText = searchText;

        try {
            ScreenUtils.lockOrientationToRotation(this);
            ProgressTask.runWithProgress(this, resources.getString(R.string.please_wait), resources.getString(R.string.searching), new ProgressTask.TaskCallback() {

                ArrayList<ReducedQuizletSet> results = new ArrayList<>();

                @Override
                public void onSuccess() {
                    if (results != null) {
                        resultsAdapter.addAll(results);
                        ScreenUtils.unlockOrientation(ActivityQuizletSearchPublic.this);
                        ScreenUtils.hideKeyboard(ActivityQuizletSearchPublic.this);
                    }
                }

                @Override
                public void execute() throws JSONException {
                    results = fetchUserSets(searchText);

                    if (results != null) {
                        Logger.logInfo("setsFound.size() == " + results.size());
                    }
                }
            });
        }
        catch (Exception e) {
            Logger.logError(e);
            ScreenUtils.unlockOrientation(ActivityQuizletSearchPublic.this);
        }
        finally {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param url               The url to check
     * @param connectionTimeout The amount of milliseconds to see if we have connection.
     * @param readTimeout       After having successful a connection set a timeout to read.
     * @return The result string
     */
    public String fetchContent(String url, int connectionTimeout, int readTimeout) {

        // Returns the whole body with each line followed by "\n", or null after any failure; each
        // failure kind shows its own information dialog whose OK button finishes the activity, so
        // callers only need to check for null.
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();
        // A new client is made for each call, and its connection manager is shut down in finally
        // on every path.
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();

        // set up a connection timeout. method param is the number of milliseconds we should wait to see if we have connection
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);

        // use this declaration is we want a read timeout
        // method param is the number of milliseconds to wait after a connection has been successfully done (give 0 for unlimited wait)
        HttpConnectionParams.setSoTimeout(httpParams, readTimeout);

        HttpGet httpGet = new HttpGet(url);

        try {
            response = client.execute(httpGet);
            // The status line is only logged: a non-success status still returns its body, which
            // is left to the JSON parsing in the callers.
            Logger.logDebug("Response: " + response.getStatusLine().toString());

            HttpEntity entity = response.getEntity();
            if (entity == null) {
                // A response without a body is turned into an exception so it ends in the generic
                // unknown-error dialog below.
                throw new NullPointerException("Null entity error");
            }

            InputStream content = entity.getContent();

            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }

            return stringBuilder.toString();
        } catch (SSLPeerUnverifiedException e) {
            Logger.logError(e);
            new MessageDialog(resources.getString(R.string.information),
                    resources.getString(R.string.quizlet_certificate_error_info),
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String strClickedButton, MessageDialog.OkButton clickedButton) {
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "");
        } catch (ConnectTimeoutException e) {
            Logger.logError(e);
            new MessageDialog(resources.getString(R.string.information),
                    resources.getString(R.string.info_blocked_by_firewall),
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String strClickedButton, MessageDialog.OkButton clickedButton) {
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            Logger.logError(e);
            new MessageDialog(resources.getString(R.string.information),
                    resources.getString(R.string.an_unknown_error_has_occurred_im_sorry),
                    new MessageDialog.OkListener() {
                        @Override
                        public void onResult(String strClickedButton, MessageDialog.OkButton clickedButton) {
                            finish();
                        }
                    }).show(getSupportFragmentManager(), "");
        } finally {
            // closes the connection, and with it the response stream that the reader reads
            client.getConnectionManager().shutdown();
        }

        // Reached only after one of the catch blocks has shown its dialog.
        return null;
    }

    // ########## Override Android "life cycle" ##########

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quizlet_search_public);

        resources = getResources();

        userId = readUserId(savedInstanceState);

        rootLayout = (RelativeLayout)findViewById(R.id.activityQuizletSearchPublicRelativeLayoutRoot);
        searchEditText = (EditText)findViewById(R.id.activityQuizletSearchPublicEditTextSearch);
        searchSetButton = (Button)findViewById(R.id.activityQuizletSearchPublicButtonSearchSetName);
        searchUserButton = (Button)findViewById(R.id.activityQuizletSearchPublicButtonSearchUserName);
        resultsListView = (ListView)findViewById(R.id.activityQuizletSearchPublicListViewSearchResults);

        // On first creation the result list starts empty; after recreation the last query and the
        // found sets come back from the bundle, so no new network request is made.
        if (savedInstanceState == null) {
            foundSets = new ArrayList<>();
        }
        else {
            lastSearchType = savedInstanceState.getString(KEY_SAVE_INSTANCE_LAST_SEARCH_TYPE);
            lastSearchText = savedInstanceState.getString(KEY_SAVE_INSTANCE_LAST_ENTERED_SEARCH_TEXT);
            foundSets = savedInstanceState.getParcelableArrayList(KEY_SAVE_INSTANCE_ARRAY_LIST_FOUND_SETS);
        }

        searchSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetSearch();
            }
        });

        searchUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUserSearch();
            }
        });

        // Must come after foundSets is assigned, since the adapter is built over that list.
        resultsAdapter = createResultsAdapter(foundSets);
        resultsListView.setAdapter(resultsAdapter);

        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                ReducedQuizletSet clickedQuizletSet = resultsAdapter.getItem(i);

                // Sets with a term count below 1 are ignored on tap, so nothing opens for an empty
                // set.
                if (clickedQuizletSet.getTermCount() < 1) {
                    return;
                }

                Intent intentStartActivityQuizletSetPreview = new Intent(ActivityQuizletSearchPublic.this, ActivityQuizletSetPreview.class);

                intentStartActivityQuizletSetPreview.putExtra(KEY_EXTRA_USER_ID, userId);

                // quizlet selected set
                intentStartActivityQuizletSetPreview.putExtra(KEY_EXTRA_CLICKED_QUIZLET_SET_ID, clickedQuizletSet.getId());
                intentStartActivityQuizletSetPreview.putExtra(KEY_EXTRA_CLICKED_QUIZLET_SET_TITLE, clickedQuizletSet.getTitle());
                intentStartActivityQuizletSetPreview.putExtra(KEY_EXTRA_CLICKED_QUIZLET_SET_DESCRIPTION, clickedQuizletSet.getDescription());
                intentStartActivityQuizletSetPreview.putExtra(KEY_EXTRA_CLICKED_QUIZLET_SET_CREATED_BY, clickedQuizletSet.getCreatedBy());

                // With FLAG_ACTIVITY_NO_HISTORY the preview is removed once the user navigates
                // away from it, so it does not stay in the back stack.
                intentStartActivityQuizletSetPreview.setFlags(intentStartActivityQuizletSetPreview.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intentStartActivityQuizletSetPreview);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_activity_quizlet_search_public, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.activity_quizlet_search_public_action_back) {
            finish();
            return true;
        }
        else if (id == R.id.activity_quizlet_search_public_action_help) {

            // The help paragraphs come from a string array resource and are copied into an
            // ArrayList because ScrollMessageDialog takes a list.
            String[] helpTextContent = resources.getStringArray(R.array.activity_quizlet_search_public_string_array_help);
            ArrayList<String> arrayListHelpTextContent = new ArrayList<>();

            Collections.addAll(arrayListHelpTextContent, helpTextContent);

            new ScrollMessageDialog(
                    resources.getString(R.string.help), arrayListHelpTextContent,
                    new ScrollMessageDialog.ScrollListener() {
                        @Override
                        public void onResult(String strClickedButton, ScrollMessageDialog.ScrollButton clickedButton) {}
                    }).show(getSupportFragmentManager(), "");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_SAVE_INSTANCE_PASSED_USER_ID, userId);
        outState.putString(KEY_SAVE_INSTANCE_LAST_SEARCH_TYPE, lastSearchType);
        outState.putString(KEY_SAVE_INSTANCE_LAST_ENTERED_SEARCH_TEXT, lastSearchText);
        outState.putParcelableArrayList(KEY_SAVE_INSTANCE_ARRAY_LIST_FOUND_SETS, foundSets);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        try {
            // themeApplier is created only here, at the first focus change, so row styling posted
            // by the adapter takes effect only once this has run; on an exception the flag stays
            // false and the next focus change retries.
            if (stylesApplied == false) {
                themeApplier = new ThemeApplier(this);
                themeApplier.applyStyles(rootLayout, true);

                stylesApplied = true;
            }
        }
        catch (Exception e) {
            Logger.logError(e);
        }
        finally {
            super.onWindowFocusChanged(hasFocus);
        }
    }

}
