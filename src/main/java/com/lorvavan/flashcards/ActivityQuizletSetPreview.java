/*
 * Shows the cards of one Quizlet set, fetched from the web API, and can import them as a new local
 * deck. onCreate reads the set id, title, description, creator and user id from the launch intent,
 * or from saved state on recreation. On a fresh start, loadCards runs fetchCards through
 * ProgressTask; the parsed cards are added to an ArrayAdapter whose backing list is the cards
 * field, and onSaveInstanceState parcels that same list. The download action runs importSet, which
 * calls saveCards to write a deck and its card rows through DatabaseHelper, then shows a dialog
 * whose OK button finishes the activity. Each task locks screen orientation while it runs, and
 * unlocks it on success or when starting the task throws.
 */
package com.lorvavan.flashcards;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.MessageDialog;
import app.util.Logger;
import app.util.ProgressTask;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.pro.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuizletSetPreview extends BaseActivity {
    /**
     * Backing list of cardsAdapter: ArrayAdapter's clear and addAll change this list, so
     * onSaveInstanceState always saves what the list shows.
     */
    private ArrayList<ReducedQuizletSetCard> cards;
    private ArrayAdapter<ReducedQuizletSetCard> cardsAdapter;
    private ListView cardsList;
    private TextView createdByText;
    private ThemeApplier themeApplier;
    /**
     * Guards onWindowFocusChanged so the root is styled on the first focus change only.
     */
    private boolean stylesApplied = false;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private Resources resources;
    private DatabaseHelper database;

    /**
     * The -1 and empty defaults hold only until onCreate replaces them from the bundle.
     */
    private int setId = -1;
    private String setTitle = "";
    private String setDescription = "";
    private String setCreatedBy = "";

    private int userId = -1;

    /**
     * Keeps only the fields this screen needs from a Quizlet term, and is Parcelable so the card
     * list survives activity recreation.
     */
    private static class ReducedQuizletSetCard implements Parcelable {
        private String term;
        private String definition;
        private String imageUrl;
        private int rank;

        /**
         * Reads fields in exactly the order writeToParcel writes them (term, definition, imageUrl,
         * rank); changing one order without the other mixes up fields.
         */
        private ReducedQuizletSetCard(Parcel p) {
            term = p.readString();
            definition = p.readString();
            imageUrl = p.readString();
            rank = p.readInt();
        }

        public ReducedQuizletSetCard(String term, String definition, String imageUrl, int rank) {
            this.term = term;
            this.definition = definition;
            this.imageUrl = imageUrl;
            this.rank = rank;
        }

        public String getDefinition() {
            return definition;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getRank() {
            return rank;
        }

        public String getTerm() {
            return term;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(term);
            dest.writeString(definition);
            dest.writeString(imageUrl);
            dest.writeInt(rank);
        }

        /**
         * getParcelableArrayList in onCreate needs this CREATOR to rebuild each card.
         */
        public static final Parcelable.Creator<ReducedQuizletSetCard> CREATOR = new Parcelable.Creator<ReducedQuizletSetCard>() {
            @Override
            public ReducedQuizletSetCard createFromParcel(Parcel source) {
                return new ReducedQuizletSetCard(source);
            }

            @Override
            public ReducedQuizletSetCard[] newArray(int size) {
                return new ReducedQuizletSetCard[size];
            }
        };
    }

    /**
     * The overridden getView reads cards straight from the data list, inflates rows itself and
     * fills the term and definition views. It does not rely on ArrayAdapter's default binding.
     */
    private ArrayAdapter<ReducedQuizletSetCard> createAdapter(List<ReducedQuizletSetCard> data) {
        return new ArrayAdapter<ReducedQuizletSetCard>(
            ActivityQuizletSetPreview.this,
            R.layout.list_item_activity_quizlet_set_preview,
            R.id.listItemActivityQuizletSetPreviewTextViewCardTerm,
            data
        ) {
            private LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            // Both row colours are read once, when the adapter is built, so resources must already
            // be set before createAdapter is called.
            private int evenColor = resources.getColor(R.color.color_listview_item_background_even);
            private int oddColor = resources.getColor(R.color.color_listview_item_background_odd);
            // Holds the card being bound; it is set at the start of each getView call.
            private ReducedQuizletSetCard card;

            // Styling is posted so it runs after the view has been laid out; it is skipped while
            // themeApplier is still null, which is the case before the window first gains focus.
            private void applyStylesLater(final View view) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (themeApplier != null) {
                            themeApplier.applyStyles(view, false);
                        }
                    }
                });
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                card = data.get(position);
                View view = convertView;
                // Only newly inflated rows get styled: a recycled convertView was styled when it
                // was first created.
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_activity_quizlet_set_preview, parent, false);
                    applyStylesLater(view);
                }
                // The colour is set on every call because a recycled row may come from a position
                // of the other parity; for example, rows 0 and 2 get evenColor and rows 1 and 3
                // get oddColor.
                view.setBackgroundColor(position % 2 == 0 ? evenColor : oddColor);
                TextView textViewTerm = (TextView)view.findViewById(R.id.listItemActivityQuizletSetPreviewTextViewCardTerm);
                TextView textViewDefinition = (TextView)view.findViewById(R.id.listItemActivityQuizletSetPreviewTextViewCardDefinition);
                textViewTerm.setText(card.getTerm());
                textViewDefinition.setText(card.getDefinition());
                return view;
            }
        };
    }

    /**
     * Get the creator of the Quizlet set being previewed.
     * @param savedInstanceState The saved state of this activity.
     * @return The saved value if this activity is being recreated, or the value passed in the launch intent if not.
     */
    private String getCreatedBy(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        // Intent extras and saved state use different key names; the saved-state key must match
        // the one written in onSaveInstanceState.
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_CLICKED_QUIZLET_SET_CREATED_BY";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_CREATED_BY";
        }
        return b.getString(key);
    }

    /**
     * Get the description of the Quizlet set being previewed.
     * @param savedInstanceState The saved state of this activity.
     * @return The saved value if this activity is being recreated, or the value passed in the launch intent if not.
     */
    private String getDescription(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_CLICKED_QUIZLET_SET_DESCRIPTION";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_DESCRIPTION";
        }
        return b.getString(key);
    }

    /**
     * Get the id of the Quizlet set being previewed.
     * @param savedInstanceState The saved state of this activity.
     * @return The saved value if this activity is being recreated, or the value passed in the launch intent if not.
     */
    private int getSetId(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        // If the key is absent, Bundle.getInt returns 0, not the -1 field default.
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_CLICKED_QUIZLET_SET_ID";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_ID";
        }
        return b.getInt(key);
    }

    /**
     * Get the title of the Quizlet set being previewed.
     * @param savedInstanceState The saved state of this activity.
     * @return The saved value if this activity is being recreated, or the value passed in the launch intent if not.
     */
    private String getTitle(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_CLICKED_QUIZLET_SET_TITLE";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_TITLE";
        }
        return b.getString(key);
    }

    /**
     * Sends GET /2.0/sets/{setId} and builds one card per entry of the "terms" array, in array
     * order. Every entry must have term, definition and rank, or the JSONException aborts the
     * whole fetch. The image and its url are optional. For example,
     * {"term":"hola","definition":"hello","image":null,"rank":0} gives a card with a null
     * imageUrl.
     */
    private ArrayList<ReducedQuizletSetCard> fetchCards(int setId) throws JSONException {
        ArrayList<ReducedQuizletSetCard> cards = new ArrayList<>();

        // Locale.ROOT keeps %d in ASCII digits whatever the device locale is.
        String result = fetchUrl(ActivityQuizletSearchPublic.getBaseUrl() + String.format(Locale.ROOT, "/2.0/sets/%d?client_id=YOUR_QUIZLET_CLIENT_ID", setId));
        JSONObject jResult = new JSONObject(result);
        JSONArray jCards = jResult.getJSONArray("terms");

        for (int i = 0; i < jCards.length(); i++) {
            JSONObject jCard = jCards.getJSONObject(i);

            String term = jCard.getString("term");
            String definition = jCard.getString("definition");

            JSONObject jImage = null;
            // isNull is true both for a missing key and for an explicit JSON null, so both leave
            // jImage null.
            if (!jCard.isNull("image")) {
                jImage = jCard.getJSONObject("image");
            }

            String imageUrl = null;
            if (jImage != null) {
                if (!jImage.isNull("url")) {
                    imageUrl = jImage.getString("url");
                }
            }

            int rank = jCard.getInt("rank");

            cards.add(new ReducedQuizletSetCard(term, definition, imageUrl, rank));
        }

        return cards;
    }

    /**
     * Get the user id passed to this activity.
     * @param savedInstanceState The saved state of this activity.
     * @return The saved value if this activity is being recreated, or the value passed in the launch intent if not.
     */
    private int getUserId(Bundle savedInstanceState) {
        Bundle b = null;
        String key = null;
        if (savedInstanceState == null) {
            b = getIntent().getExtras();
            key = "KEY_EXTRA_USER_ID";
        } else {
            b = savedInstanceState;
            key = "KEY_SAVE_INSTANCE_PASSED_USER_ID";
        }
        return b.getInt(key);
    }

    /**
     * The catch only handles exceptions thrown while the task is being started; it unlocks
     * orientation so the screen does not stay locked.
     */
    private void importSet() {
        try {
            ScreenUtils.lockOrientationToRotation(this);
            ProgressTask.runWithProgress(
                ActivityQuizletSetPreview.this,
                resources.getString(R.string.importing_please_wait),
                "",
                new ProgressTask.TaskCallback() {
                    @Override
                    public void onSuccess() {
                        // The dialog is shown before orientation is unlocked.
                        showFinishedDialog();
                        ScreenUtils.unlockOrientation(ActivityQuizletSetPreview.this);
                    }

                    @Override
                    public void execute() {
                        saveCards();
                    }
                });
        } catch (Exception e) {
            Logger.logError(e);
            ScreenUtils.unlockOrientation(ActivityQuizletSetPreview.this);
        }
    }

    /**
     * Clearing first means a repeated load replaces the rows and does not append duplicates.
     */
    private void loadCards() {
        cardsAdapter.clear();
        try {
            ScreenUtils.lockOrientationToRotation(this);
            ProgressTask.runWithProgress(
                ActivityQuizletSetPreview.this,
                resources.getString(R.string.please_wait),
                resources.getString(R.string.loading),
                new ProgressTask.TaskCallback() {
                    // Carries the result from execute to onSuccess; execute replaces it with the
                    // parsed list.
                    ArrayList<ReducedQuizletSetCard> cardsFound = new ArrayList<>();

                    @Override
                    public void onSuccess() {
                        // addAll copies the fetched cards into the cards field through the
                        // adapter, so the saved state sees them.
                        cardsAdapter.addAll(cardsFound);
                        ScreenUtils.unlockOrientation(ActivityQuizletSetPreview.this);
                    }

                    @Override
                    public void execute() throws JSONException {
                        cardsFound = fetchCards(setId);
                        Logger.logInfo("cardsFound.size() == " + cardsFound.size());
                    }
                });
        } catch (Exception e) {
            Logger.logError(e);
            ScreenUtils.unlockOrientation(ActivityQuizletSetPreview.this);
        } finally {
            // This runs as soon as the task has been started, so at that point it only refreshes
            // the cleared list; the fetched rows arrive later through addAll in onSuccess.
            cardsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the adapter's items first, then creates one deck and one card row per item. If the
     * deck insert fails, no cards are written and the import fails. A failed card insert only shows
     * a toast and the loop continues, so a deck can end up with some cards missing.
     */
    private void saveCards() {
        // Working from a copy keeps the insert loop independent of later changes to the adapter.
        ArrayList<ReducedQuizletSetCard> cardsToImport = new ArrayList<>();
        // A newly imported deck starts with a save-session id of 0.
        Integer lastSaveSessionId = 0;
        for (int i = 0; i < cardsAdapter.getCount(); i++) {
            cardsToImport.add(cardsAdapter.getItem(i));
        }
        if (database == null) {
            database = new DatabaseHelper(ActivityQuizletSetPreview.this);
        }
        Deck theDeck = new Deck(
            null,
            userId,
            setTitle,
            setDescription,
            lastSaveSessionId,
            null,
            null
        );
        // insertDeck returns a long row id, cast to int here; a negative value means the insert
        // failed.
        int deckId = (int)database.insertDeck(theDeck);
        if (deckId < 0) {
            // the task's failure path shows the error toast instead of the finished dialog
            throw new IllegalStateException("Deck not inserted");
        }
        ArrayList<CardTypeAnswer> cardsToInsert = new ArrayList<>();
        for (int i = 0; i < cardsToImport.size(); i++) {
            // Each card is linked to the new deck and keeps its Quizlet rank; the remaining
            // arguments are fixed nulls and zeros.
            CardTypeAnswer theCard = new CardTypeAnswer(
                null,
                deckId,
                cardsToImport.get(i).getTerm(),
                cardsToImport.get(i).getDefinition(),
                null,
                cardsToImport.get(i).getRank(),
                0,
                0,
                null
            );
            cardsToInsert.add(theCard);
        }
        for (int i = 0; i < cardsToInsert.size(); i++) {
            long insertResult = database.insertCardTypeAnswer(cardsToInsert.get(i));
            if (insertResult < 0) {
                // The toast is posted to the UI thread, one per failed insert, so three failed
                // cards queue three toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortMessageToast(ActivityQuizletSetPreview.this, "Error inserting a card");
                    }
                });
            }
        }
    }

    /**
     * Pressing OK finishes the activity, so the user leaves the preview once the import is done.
     */
    private void showFinishedDialog() {
        new MessageDialog(
            resources.getString(R.string.information),
            resources.getString(R.string.finished),
            new MessageDialog.OkListener() {
                @Override
                public void onResult(String userInput, MessageDialog.OkButton button) {
                    finish();
                }
            })
        .show(getSupportFragmentManager(), "");
    }

    /**
     * Reads the response body line by line and appends "\n" after each line, so a body of "a\r\nb"
     * comes back as "a\nb\n". The status line is logged but not checked: whatever body the server
     * returns is handed to the JSON parser in fetchCards.
     */
    public String fetchUrl(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);

            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            Logger.logInfo("Response: " + statusLine.toString());

            HttpEntity entity = response.getEntity();

            if (entity != null) {
                InputStream inputStream = entity.getContent();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                String stringReadLine = null;

                while ((stringReadLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(stringReadLine + "\n");
                }

                return stringBuilder.toString();
            } else {
                // A missing entity is reported as an exception; the catch below rethrows it
                // unchanged.
                throw new NullPointerException("Null entity error");
            }
        } catch (Throwable t) {
            // Lets checked exceptions such as IOException from execute or readLine leave without a
            // throws clause; the throw keyword is needed only so the compiler sees that the method
            // ends here.
            throw sneakyThrow(t);
        } finally {
            // closes the connection, and with it the response stream that the reader reads
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * resources must be assigned before createAdapter runs, because the anonymous adapter reads
     * colours from it in its field initializers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quizlet_set_preview);
        resources = getResources();
        userId = getUserId(savedInstanceState);
        setId = getSetId(savedInstanceState);
        setTitle = getTitle(savedInstanceState);
        setDescription = getDescription(savedInstanceState);
        setCreatedBy = getCreatedBy(savedInstanceState);
        rootLayout = (RelativeLayout)findViewById(R.id.activityQuizletSetPreviewRelativeLayoutRoot);
        titleText = (TextView)findViewById(R.id.activityQuizletSetPreviewTextViewSetTitle);
        createdByText = (TextView)findViewById(R.id.activityQuizletSetPreviewTextViewSetCreatedBy);
        cardsList = (ListView)findViewById(R.id.activityQuizletSetPreviewListViewSetCards);
        titleText.setText(setTitle);
        createdByText.setText(setCreatedBy);
        // saveCards creates its own helper only if this field is still null.
        database = new DatabaseHelper(ActivityQuizletSetPreview.this);

        // A fresh start fetches the cards from the network; a recreation restores the parcelled
        // list and makes no request.
        if (savedInstanceState == null) {
            cards = new ArrayList<>();
            cardsAdapter = createAdapter(cards);
            cardsList.setAdapter(cardsAdapter);
            loadCards();
        } else {
            cards = savedInstanceState.getParcelableArrayList("KEY_SAVE_INSTANCE_ARRAY_LIST_CARDS_OF_SET");
            cardsAdapter = createAdapter(cards);
            cardsList.setAdapter(cardsAdapter);
            cardsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_quizlet_set_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Back closes the preview; download starts the import of the cards currently listed.
        if (id == R.id.activity_quizlet_set_preview_action_back) {
            finish();
            return true;
        } else if (id == R.id.activity_quizlet_set_preview_action_download) {
            importSet();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * These keys mirror the saved-state keys read by the getters and by onCreate; renaming one
     * side alone would lose the value on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("KEY_SAVE_INSTANCE_PASSED_USER_ID", userId);
        savedInstanceState.putInt("KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_ID", setId);
        savedInstanceState.putString("KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_TITLE", setTitle);
        savedInstanceState.putString("KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_DESCRIPTION", setDescription);
        savedInstanceState.putString("KEY_SAVE_INSTANCE_PASSED_CLICKED_SET_CREATED_BY", setCreatedBy);
        savedInstanceState.putParcelableArrayList("KEY_SAVE_INSTANCE_ARRAY_LIST_CARDS_OF_SET", cards);
    }

    /**
     * On the first focus change, this creates themeApplier and styles the root. From then on, the
     * styling that row views post can actually run. If applyStyles throws, stylesApplied stays
     * false and the next focus change tries again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            if (!stylesApplied) {
                themeApplier = new ThemeApplier(ActivityQuizletSetPreview.this);
                themeApplier.applyStyles(rootLayout, true);
                stylesApplied = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            // The superclass call runs in finally, so it happens even if styling fails.
            super.onWindowFocusChanged(hasFocus);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
