/*
 * Drives the decks overview and the screens it starts, hands each started screen's result back as
 * the system would, and checks what the lists show afterwards. A started screen is built from the
 * intent that the previous action recorded, which startedScreen only peeks at; returnResult later
 * takes that same intent and passes the finished screen's code and intent to the starter.
 * Context-menu choices are made by calling onContextItemSelected with a menu item carrying the
 * row's position, and dialogs are read after idling the main looper.
 */
package com.lorvavan.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorvavan.flashcards.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The launcher and the cards overview, joined to the screens they start as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * A fresh overview is set up before each test.
     */
    private ActivityCardDecksOverview overview;

    @Before
    public void setUp() {
        overview = Robolectric.setupActivity(ActivityCardDecksOverview.class);
    }

    @Test
    public void firstStartListsTheSampleDecks() {
        // Each deck item reads as a name followed by its card count in brackets, such as Verbs
        // (0).
        List<String> decks = items(overview, R.id.activityCardDecksOverviewListView);
        assertEquals(2, decks.size());
        assertTrue(decks.get(0), decks.get(0).matches(".+ \\(\\d+\\)"));
    }

    @Test
    public void newDeckFromTheEditorIsListed() {
        shadowOf(overview).clickMenuItem(R.id.menu_activity_card_decks_overview_new_deck);
        Activity editor = started(overview, ActivityEditDeckTypeAnswerAndMc.class);
        ((EditText) editor.findViewById(R.id.activityEditDeckTypeAnswerAndMcEditTextDeckName)).setText("Verbs");
        shadowOf(editor).clickMenuItem(R.id.activity_edit_deck_type_answer_and_mc_action_accept);
        // The editor has finished with its result; handing it back makes the overview list the new
        // deck with 0 cards.
        returnResult(overview, editor);
        assertTrue(items(overview, R.id.activityCardDecksOverviewListView).contains("Verbs (0)"));
    }

    /** What's new from the menu shows the app's contents; OK closes it. */
    @Test
    public void whatsNewShowsItsTextAndOkClosesIt() {
        shadowOf(overview).clickMenuItem(R.id.menu_activity_card_decks_overview_whats_new);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text view is the first child of the scroll view's only child.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.dialogWhatsNewScrollViewRoot)).getChildAt(0);
        assertEquals(overview.getString(R.string.dialog_whats_new_text), ((TextView) content.getChildAt(0)).getText().toString());
        dialog.findViewById(R.id.dialogWhatsNewButtonOk).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A deck's cards are listed; a card added in the editor shows, a deleted card and a deleted deck are gone. */
    @Test
    public void cardsAreListedAddedAndDeletedAndDeckIsDeleted() {
        ListView decks = overview.findViewById(R.id.activityCardDecksOverviewListView);
        String deck = items(overview, R.id.activityCardDecksOverviewListView).get(0);
        // The count is cut from the end of the item, so a deck shown as Verbs (12) gives 12.
        int cardCount = Integer.parseInt(deck.replaceAll(".*\\((\\d+)\\)$", "$1"));
        // Clicking row 0 opens that deck's cards overview; no row view is passed.
        decks.performItemClick(null, 0, 0);
        ActivityCardsOverview cards = started(overview, ActivityCardsOverview.class);
        assertEquals(cardCount, items(cards, R.id.activityCardsOverviewListView).size());

        shadowOf(cards).clickMenuItem(R.id.menu_activity_cards_overview_add_card);
        // The controller is kept so the recreated editor can be read again after the save.
        ActivityController<ActivityEditCardTypeAnswerOrMc> editorScreen = startedScreen(cards, ActivityEditCardTypeAnswerOrMc.class);
        Activity editor = editorScreen.get();
        ((EditText) editor.findViewById(R.id.activityEditCardTypeAnswerOrMcEditTextQuestion)).setText("Capital of Peru?");
        ((EditText) editor.findViewById(R.id.fragmentEditAnswerTypeSimpleAnswerEditTextAnswer)).setText("Lima");
        shadowOf(editor).clickMenuItem(R.id.activity_edit_card_type_answer_or_mc_action_accept);
        // the editor re-creates itself with a blank form for the next card
        idle();
        editor = editorScreen.get();
        // Back finishes the editor, and its result then goes to the cards list so the new card
        // shows.
        editor.onBackPressed();
        returnResult(cards, editor);
        List<String> cardItems = items(cards, R.id.activityCardsOverviewListView);
        assertEquals(cardCount + 1, cardItems.size());
        // Each card item shows the question and the answer joined by an en dash.
        assertTrue(cardItems.contains("Capital of Peru? – Lima"));

        ListView cardList = cards.findViewById(R.id.activityCardsOverviewListView);
        longPressAndChoose(cards, cardList, cardItems.indexOf("Capital of Peru? – Lima"), R.id.menu_activity_cards_overview_card_delete);
        assertEquals(cardCount, items(cards, R.id.activityCardsOverviewListView).size());

        // Deleting deck 0 asks for confirmation, which the positive button gives.
        longPressAndChoose(overview, decks, 0, R.id.menu_activity_card_decks_overview_deck_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, items(overview, R.id.activityCardDecksOverviewListView).size());
        // Of the two sample decks, only the other one is left.
        assertTrue(!items(overview, R.id.activityCardDecksOverviewListView).contains(deck));
    }

    /** Buy package runs the billing flow against the stand-in: it ends unpaid, and a purchase without a valid signature is not counted. */
    @Test
    public void buyingExtraFeaturesEndsUnpaid() {
        // The purchase names the package's product id but carries a signature that fails the
        // check, so it is not counted as bought.
        BillingClient.addPurchase(new Purchase("{\"productId\":\"extra_features_package\"}", "c2lnbmF0dXJl"));
        shadowOf(overview).clickMenuItem(R.id.menu_activity_card_decks_overview_extra_features);
        idle();
        // The buy button sits in the dialog that the extra features item opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogBuyExtraFunctionsButtonBuyPackage).performClick();
        idle();
        AlertDialog outcome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(overview.getString(R.string.activity_card_decks_overview_extra_features_not_bought),
                ((TextView) outcome.findViewById(android.R.id.message)).getText().toString());
    }

    private static List<String> items(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are turned into text by toString, which is what the tests match against.
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** The screen that the last action started, set up with its intent. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        return startedScreen(from, type).get();
    }

    private static <T extends Activity> ActivityController<T> startedScreen(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // The intent must target the expected screen, or the test fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the new screen through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity started) {
        // getNextStartedActivity takes off the intent that startedScreen only peeked at, so each
        // started screen gets its result once and a later start is found next.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Chooses an item of a list row's context menu, as a long press on the row does. */
    private static void longPressAndChoose(Activity activity, ListView list, final int position, int menuItemId) {
        // The row view is built only to fill the menu info; the id passed with it is 0.
        final View row = list.getAdapter().getView(position, null, list);
        // Calling onContextItemSelected directly skips building the menu; the screen learns the
        // row only from getMenuInfo.
        activity.onContextItemSelected(new RoboMenuItem(menuItemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, 0);
            }
        });
    }

    private static void idle() {
        // Runs all work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
