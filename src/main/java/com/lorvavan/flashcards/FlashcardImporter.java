/*
 * Imports flashcards from a text file into a new deck. importCards reads the file and joins
 * non-blank lines into paragraphs. It keeps the paragraphs that contain the separator and are 3 to
 * 5000 characters long, then creates the deck before building any card. The separator count of
 * each record picks the card kind: one separator gives a question/answer card through
 * buildSimpleCard, and two to ten give a multiple-choice card through buildMcCard after a
 * whole-record regex check. The builders and the filters share errorCount, errorSamples and
 * orderCounter, and cards are written only when the built cards are at least as many as the
 * errors.
 */
package com.lorvavan.flashcards;

import app.util.FileUtils;
import app.util.Logger;

import com.lorvavan.flashcards.database.CardRecord;
import com.lorvavan.flashcards.database.CardTypeAnswer;
import com.lorvavan.flashcards.database.Deck;
import com.lorvavan.flashcards.database.DatabaseHelper;
import com.lorvavan.flashcards.database.TableCardTypeMc;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One instance is bound to one file, separator, database and deck name. importCards may be called
 * again: that resets the saved and error tallies, but orderCounter keeps counting on from the
 * previous run.
 */
public class FlashcardImporter {

    private File sourceFile = null;
    /**
     * Each marker is the separator followed by a choice number, so separator "#" gives "#1" to
     * "#10". buildMcCard finds every choice with indexOf on these markers, which returns the
     * earliest hit; for "#1" that is the first choice, which the regex check in importCards places
     * before "#10".
     */
    private String marker1 = "";
    private String marker2 = "";
    private String marker3 = "";
    private String marker4 = "";
    private String marker5 = "";
    private String marker6 = "";
    private String marker7 = "";
    private String marker8 = "";
    private String marker9 = "";
    private String marker10 = "";
    /**
     * Must be a single character so that countSeparators can count it. It must also be "#", "$" or
     * "§" for importCards to build regex patterns for it.
     */
    private String separator = "";
    private DatabaseHelper database = null;
    /**
     * Sort position given to each new card, starting at 1. It rises by one for every card object
     * created, including multiple-choice cards that buildMcCard later rejects, and nothing resets
     * it.
     */
    private int orderCounter = 1;
    private String deckName = "";
    private String deckDescription = "";
    /**
     * savedCount counts cards the database accepted. errorCount counts rejected paragraphs and
     * records from every stage. errorSamples keeps the first 30 characters of at most 15 rejected
     * records.
     */
    private int savedCount = 0;
    private int errorCount = 0;
    private ArrayList<String> errorSamples = new ArrayList<>();

    /**
     * Stores its arguments and derives the ten choice markers. Nothing touches the file or the
     * database until importCards runs.
     */
    public FlashcardImporter(File sourceCardFile, String paramSeparator, DatabaseHelper paramDatabase, String paramDeckName, String paramDeckDescription) {

        sourceFile = sourceCardFile;
        separator = paramSeparator;
        database = paramDatabase;
        deckName = paramDeckName;
        deckDescription = paramDeckDescription;
        marker1 = paramSeparator + "1";
        marker2 = paramSeparator + "2";
        marker3 = paramSeparator + "3";
        marker4 = paramSeparator + "4";
        marker5 = paramSeparator + "5";
        marker6 = paramSeparator + "6";
        marker7 = paramSeparator + "7";
        marker8 = paramSeparator + "8";
        marker9 = paramSeparator + "9";
        marker10 = paramSeparator + "10";

    } // c'tor

    // Return number of how often the distinct 'split' occurs in 'text'.
    private int countSeparators(String split, String text) {

        // Only a single-character split is supported.
        if (split.length() != 1) {
            // -1 falls into the default branch of the switch in importCards, so with a
            // multi-character separator every record becomes an error.
            return -1;
        }

        // Empty text is invalid.
        if (text.trim().length() == 0) {
            // Blank or whitespace-only text gives -2. Otherwise the count is the length lost by
            // deleting every split: "Capital?#1xParis#2Rome" has length 22 and length 20 without
            // "#", giving 2.
            return -2;
        }

        // textLength - newTextWithoutSplitLength
        return text.length() - text.replace(split, "").length();
    }

    // Return a complete TableCardTypeMc or null
    private TableCardTypeMc buildMcCard(String record, int numberOfAnswers, int deckId) {

        // An MC card has 2 to 10 answers.
        if (numberOfAnswers < 2 || numberOfAnswers > 10) {
            // A count outside 2..10 is rejected without adding to errorCount, unlike the other
            // rejections below.
            return null;
        }

        // A missing marker makes indexOf return -1, and the substring call that follows then
        // throws. The catch below turns that into a counted error and a null result.
        try {

            // orderCounter is passed in and advanced here, before any parsing, so even a card
            // rejected by the checks below uses up one sort position.
            TableCardTypeMc card = new TableCardTypeMc(null, deckId, null, null, null, null, null, null, null, null, null, null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null, orderCounter, 0, 0, null);
            orderCounter++;

            // Always true after the range check above. This block fills the stem and the first two
            // choices.
            if (numberOfAnswers >= 2) {

                // Extract first and second marker and the characters in between.
                int idxMarker1 = record.indexOf(marker1);
                int idxMarker2 = record.indexOf(marker2);

                // Both slices start at their marker. After trimming, the marker fills positions 0
                // and 1, and position 2 is the first character after it.
                String firstChoiceSlice = record.substring(idxMarker1, idxMarker2).trim();
                // With exactly two answers the second choice runs to the end of the record. With
                // three or more it stops where the third marker begins.
                String choiceSlice = record.substring(idxMarker2);
                if (numberOfAnswers >= 3) {       // If there are more than only the two answers,
                    choiceSlice = record.substring(idxMarker2, record.indexOf(marker3)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store the common part in front of the first marker.
                card.setMcText(record.substring(0, idxMarker1).trim());

                // Store 'A' ('X') and '#1'.
                if (Character.toString(firstChoiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    // A correct answer is flagged by "x" or "X" written directly after the marker:
                    // "#1xParis" makes choice 1 correct with text "Paris". "#1 x Paris" has a
                    // space at position 2, so it stays unflagged with text "x Paris".
                    card.setChoice1IsCorrect(1);
                    firstChoiceSlice = firstChoiceSlice.substring(3).trim();
                } else {
                    // Only the two marker characters are dropped, so "#2Rome" gives "Rome".
                    firstChoiceSlice = firstChoiceSlice.substring(2).trim();
                }
                card.setChoice1Text(firstChoiceSlice);

                // Store 'B' ('X') and '#2'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice2IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice2Text(choiceSlice);

            }

            if (numberOfAnswers >= 3) {

                // Each further choice follows the same scheme. The slice runs from its own marker
                // to the next marker, or to the end of the record for the last choice, and the
                // flag is read at position 2.
                String choiceSlice = record.substring(record.indexOf(marker3));
                if (numberOfAnswers >= 4) {       // If there are more than three answers,
                    choiceSlice = record.substring(record.indexOf(marker3), record.indexOf(marker4)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store 'C' ('X') and '#3'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice3IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice3Text(choiceSlice);

            }

            if (numberOfAnswers >= 4) {

                String choiceSlice = record.substring(record.indexOf(marker4));
                if (numberOfAnswers >= 5) {       // If there are more than four answers,
                    choiceSlice = record.substring(record.indexOf(marker4), record.indexOf(marker5)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store 'D' ('X') and '#4'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice4IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice4Text(choiceSlice);

            }

            if (numberOfAnswers >= 5) {

                String choiceSlice = record.substring(record.indexOf(marker5));
                if (numberOfAnswers >= 6) {       // If there are more than five answers,
                    choiceSlice = record.substring(record.indexOf(marker5), record.indexOf(marker6)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store 'E' ('X') and '#5'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice5IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice5Text(choiceSlice);

            }

            if (numberOfAnswers >= 6) {

                String choiceSlice = record.substring(record.indexOf(marker6));
                if (numberOfAnswers >= 7) {       // If there are more than six answers,
                    choiceSlice = record.substring(record.indexOf(marker6), record.indexOf(marker7)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store 'F' ('X') and '#6'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice6IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice6Text(choiceSlice);

            }

            if (numberOfAnswers >= 7) {

                String choiceSlice = record.substring(record.indexOf(marker7));
                if (numberOfAnswers >= 8) {       // If there are more than seven answers,
                    choiceSlice = record.substring(record.indexOf(marker7), record.indexOf(marker8)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                 // Store 'g' ('X') and '#7'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice7IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice7Text(choiceSlice);

            }

            if (numberOfAnswers >= 8) {

                String choiceSlice = record.substring(record.indexOf(marker8));
                if (numberOfAnswers >= 9) {       // If there are more than eight answers,
                    choiceSlice = record.substring(record.indexOf(marker8), record.indexOf(marker9)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store 'h' ('X') and '#8'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice8IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice8Text(choiceSlice);

            }

            if (numberOfAnswers >= 9) {

                String choiceSlice = record.substring(record.indexOf(marker9));
                if (numberOfAnswers >= 10) {       // If there are more than nine answers,
                    choiceSlice = record.substring(record.indexOf(marker9), record.indexOf(marker10)); // then truncate the following stuff.
                }

                choiceSlice = choiceSlice.trim();

                // Store 'i' ('X') and '#9'.
                if (Character.toString(choiceSlice.charAt(2)).equalsIgnoreCase("x")) {
                    card.setChoice9IsCorrect(1);
                    choiceSlice = choiceSlice.substring(3).trim();
                } else {
                    choiceSlice = choiceSlice.substring(2).trim();
                }
                card.setChoice9Text(choiceSlice);

            }

            if (numberOfAnswers >= 10) {

                // Begin until the end.
                String choiceSlice = record.substring(record.indexOf(marker10));
                // The tenth choice always runs to the end of the record, and its marker is three
                // characters long. The flag is therefore read at position 3: "#10xOslo" gives a
                // correct choice "Oslo".
                choiceSlice = choiceSlice.trim();

                // Store 'j' ('X') and '#10'.
                if (Character.toString(choiceSlice.charAt(3)).equalsIgnoreCase("x")) {
                    card.setChoice10IsCorrect(1);
                    choiceSlice = choiceSlice.substring(4).trim(); // 4 because '#10' has three characters plus 'X'
                } else {
                    choiceSlice = choiceSlice.substring(3).trim(); // 3 because '#10' has three characters
                }
                card.setChoice10Text(choiceSlice);

            }

            // The common part and all answers need to be stored.
            boolean invalidCard = false;
            if (numberOfAnswers >= 2) {
                // The stem and every used choice must be non-empty after trimming. "Q?#1x#2Rome"
                // passes the regex, because the "x" satisfies the character class, but the flag
                // leaves choice 1 empty and the card is rejected here.
                invalidCard = card.getMcText().isEmpty() || card.getChoice1Text().isEmpty() || card.getChoice2Text().isEmpty();
            }
            if (numberOfAnswers >= 3) {
                invalidCard = invalidCard || card.getChoice3Text().isEmpty();
            }
            if (numberOfAnswers >= 4) {
                invalidCard = invalidCard || card.getChoice4Text().isEmpty();
            }
            if (numberOfAnswers >= 5) {
                invalidCard = invalidCard || card.getChoice5Text().isEmpty();
            }
            if (numberOfAnswers >= 6) {
                invalidCard = invalidCard || card.getChoice6Text().isEmpty();
            }
            if (numberOfAnswers >= 7) {
                invalidCard = invalidCard || card.getChoice7Text().isEmpty();
            }
            if (numberOfAnswers >= 8) {
                invalidCard = invalidCard || card.getChoice8Text().isEmpty();
            }
            if (numberOfAnswers >= 9) {
                invalidCard = invalidCard || card.getChoice9Text().isEmpty();
            }
            if (numberOfAnswers >= 10) {
                invalidCard = invalidCard || card.getChoice10Text().isEmpty();
            }
            // importCards does not count a null result again, so this is the record's only count.
            // The sample is its first 30 characters, kept only while fewer than 15 samples exist.
            if (invalidCard) {
                errorCount++;
                if (errorSamples.size() < 15) {
                    errorSamples.add(record.substring(0, Math.min(record.length(), 30)));
                }
                return null;
            }

            return card;

        } catch (Exception e) {
            // Any runtime failure while slicing ends here as one counted error. Examples are a
            // missing marker, or a choice that is only spaces and trims down to the bare
            // two-character marker, so that charAt(2) fails.
            errorCount++;
            if (errorSamples.size() < 15) {
                errorSamples.add(record.substring(0, Math.min(record.length(), 30)));
            }
            return null;
        }
    }

    // Return a complete CardTypeAnswer or null
    private CardTypeAnswer buildSimpleCard(String record, int deckId) {

        // Stays null when the split does not give exactly two parts. That case returns null
        // without counting an error.
        CardTypeAnswer card = null; // answer card

        try {

            // Extract question and answer with the separator.

            // Escape "$" char in REGEX.
            String useSeparator = separator;
            // split takes a regular expression, in which "$" is an end-of-input anchor, so it is
            // escaped. "#" and "§" have no special meaning there and pass unchanged.
            if (separator.equals("$")) {
                useSeparator = "\\$";
            }

            // importCards calls this only after the record fully matched the one-separator
            // pattern, so the split yields a question part and an answer part.
            String[] qORa = record.split(useSeparator);
            if (qORa != null && qORa.length == 2 && qORa[0] != null && qORa[1] != null) {
                // Remove spaces at the beginning and at the end.
                qORa[0] = qORa[0].trim();
                qORa[1] = qORa[1].trim();
                // Parts made only of spaces pass the regex but are empty after trim. "   #Paris"
                // is therefore counted as an error here instead of becoming a card.
                if ((qORa[0] != null && !qORa[0].isEmpty() && qORa[1] != null && !qORa[1].isEmpty())) {
                    // Unlike buildMcCard, this builder advances the order counter only for cards
                    // actually built.
                    card = new CardTypeAnswer(null, deckId, qORa[0], qORa[1], null, orderCounter, 0, 0, null);
                    orderCounter++;
                } else {
                    errorCount++;
                    if (errorSamples.size() < 15) {
                        errorSamples.add(record.substring(0, Math.min(record.length(), 30)));
                    }
                }
            }

            return card;

        } catch (Exception e) {
            // Runtime failures are counted and sampled the same way as blank parts.
            errorCount++;
            if (errorSamples.size() < 15) {
                errorSamples.add(record.substring(0, Math.min(record.length(), 30)));
            }
            return null;
        }

    } // buildSimpleCard

    // Avoids "empty" decks: if a deck has no card then it is marked as hidden.
    private void hideDeckIfEmpty(int deckId) {

        // Failures while reading or updating the deck are swallowed, so this cleanup never changes
        // the status that importCards returns.
        try {

            if (database != null) {

                // importCards starts deckId at -1 and keeps it when insertDeck returns -1, so this
                // check skips cleanup when no deck was created.
                if (deckId > 0) {

                    // Get the cards of this deck.
                    ArrayList<CardRecord> cardRecords = database.getCardsForDeck(deckId, false, false);

                    // If there are no cards, then hide the deck.
                    if (cardRecords.size() == 0) {

                        // The deck is hidden, not deleted, and only when it holds no cards at all.
                        database.setDeckHidden(deckId, true);

                    }

                }

            }

        } catch (Exception e) {
            // Ignore.
        }

    } // hideDeckIfEmpty()

    private boolean isFileUsable() {
        // Accepts an existing, non-empty file that is not a directory and has at most 10 * 1024 *
        // 1000 = 10,240,000 bytes.
        return (sourceFile != null && sourceFile.exists() && !sourceFile.isDirectory() && sourceFile.length() != 0 && sourceFile.length() <= (10 * 1024 * 1000));
    }

    /**
     * Returns status -1 for an unusable file, -2 when lines cannot be read, -3 for no lines, -4
     * for no database, -5 when the deck is not inserted, -1234 for too many errors and -100 for an
     * unexpected failure, and 0 otherwise. A status of 0 can still mean nothing was saved, so
     * callers must also read getSavedCount.
     */
    public ImportResult importCards() {

        // Stays -1 until insertDeck succeeds, so the cleanup in the catch block can tell whether a
        // deck exists.
        int deckId = -1;

        try {

            // Tallies belong to one run. A fresh sample list is created so that an ImportResult
            // from an earlier run keeps its own list unchanged.
            savedCount = 0;
            errorCount = 0;
            errorSamples = new ArrayList<String>();

            // Check if source file is usable; that means it is a file and it is not empty and not too big for this import method.
            if (!isFileUsable()) {
                return new ImportResult(-1, savedCount, errorCount, errorSamples);
            }

            // Read the file content into an array list of lines.
            ArrayList<String> lines = FileUtils.readLines(sourceFile.getParent(), sourceFile.getName());
            // A null result from readLines is reported as -2, apart from an empty file.
            if (lines == null) {
                return new ImportResult(-2, savedCount, errorCount, errorSamples);
            }

            // No content means this import could not work.
            if (lines.size() == 0) {
                // Reached only if readLines returns no lines for a file whose length is not 0.
                return new ImportResult(-3, savedCount, errorCount, errorSamples);
            }

            // Now combine the lines into paragraphs. All lines that are not separated by
            // an empty line are considered to belong to the same paragraph. This allows
            // import records to be wrapped into multiple lines.
            ArrayList<String> paragraphs = new ArrayList<String>();

            // Get one paragraph after the other.
            StringBuilder paragraph = new StringBuilder();
            // Lines of one paragraph are joined with a space, so the words at a line break of a
            // wrapped record stay apart.
            for (String line : lines) {
                // Detect empty lines. A trim() would also remove lines with only spaces.
                if (line.trim().isEmpty()) {
                    // Only store paragraphs with content.
                    if (paragraph.toString().length() > 0) {
                        // Only non-blank paragraphs are stored, so several blank lines in a row
                        // produce no empty records.
                        paragraphs.add(paragraph.toString());
                    }
                    paragraph = new StringBuilder(); // new and empty paragraph
                } else {
                    // The lines "What is" and "2+2?#4" become "What is 2+2?#4". That has one
                    // separator, so it becomes a question/answer card with the answer "4".
                    if (paragraph.length() > 0) paragraph.append(' ');
                    paragraph.append(line);
                }
            }

            // Check if the content of the last line has been saved (if there were no
            // empty lines at the end of the file).
            if (!(lines.get(lines.size() - 1).trim().isEmpty()) && !paragraph.toString().isEmpty()) {
                // When the file ends with a blank line, the loop has already stored the last
                // paragraph. This step adds it only when the final line has content.
                paragraphs.add(paragraph.toString());
            }

            // Keep only the paragraphs that contain the separator and have a usable length.
            ArrayList<String> records = new ArrayList<String>();

            // Each rejected paragraph is counted and sampled once. The checks run in the order
            // shown, so a paragraph without the separator is never length-checked.
            for (String importRecord : paragraphs) {

                // Check if the record contains the separator character.
                if (!importRecord.contains(separator)) {
                    errorCount++;
                    if (errorSamples.size() < 15) {
                        errorSamples.add(importRecord.substring(0, Math.min(importRecord.length(), 30)));
                    }
                }
                // A record shorter than 3 characters is invalid.
                else if (importRecord.length() < 3) {
                    errorCount++;
                    if (errorSamples.size() < 15) {
                        errorSamples.add(importRecord.substring(0, Math.min(importRecord.length(), 30)));
                    }
                }
                // Records longer than 5000 characters are rejected.
                else if (importRecord.length() > 5000) {
                    errorCount++;
                    if (errorSamples.size() < 15) {
                        errorSamples.add(importRecord.substring(0, Math.min(importRecord.length(), 30)));
                    }
                } else {
                    // Records are kept untrimmed; each builder trims the stem and the answers
                    // separately.
                    records.add(importRecord);
                }

            }

            // No card text at all?
            if (records.isEmpty()) {
                // Returned before the deck is created, so a file without usable records leaves no
                // deck behind. errorCount tells how many paragraphs were dropped.
                return new ImportResult(0, savedCount, errorCount, errorSamples);
            }

            // Check database.
            if (database == null) {
                // Checked only after parsing, so a missing database is reported only for files
                // with at least one usable record.
                return new ImportResult(-4, savedCount, errorCount, errorSamples);
            }

            // Do REGEX match for each line "a#b", "a#1b#2c", etc.

            // REGEX.
            // [^#]+ means "one or more chars, but no '#'."
            // 1{1} means that the character "1" has to appear exactly 1 time.

            Pattern pattern0_simple = null;

            // pattern1 to pattern9 cover two to ten answers. patternN expects markers 1 to N+1 in
            // ascending order, each followed by at least one non-separator character, and
            // matches() requires the whole record to fit.
            Pattern pattern1 = null;
            Pattern pattern2 = null;
            Pattern pattern3 = null;
            Pattern pattern4 = null;
            Pattern pattern5 = null;
            Pattern pattern6 = null;
            Pattern pattern7 = null;
            Pattern pattern8 = null;
            Pattern pattern9 = null;

            // The caller must use one of these three separators; for any other separator all
            // patterns stay null.
            if (separator.equals("#")) {

                // "a#b"
                pattern0_simple = Pattern.compile("[^#]+#{1}[^#]+");

                // "a#1b#2c"
                pattern1 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+");

                // "a#1b#2c#3d"
                pattern2 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+");

                // "a#1b#2c#3d#4e"
                pattern3 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+");

                // "a#1b#2c#3d#4e#5f"
                pattern4 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+#5{1}[^#]+");

                // "a#1b#2c#3d#4e#5f#6g"
                pattern5 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+#5{1}[^#]+#6{1}[^#]+");

                // "a#1b#2c#3d#4e#5f#6g#7h"
                pattern6 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+#5{1}[^#]+#6{1}[^#]+#7{1}[^#]+");

                // "a#1b#2c#3d#4e#5f#6g#7h#8i"
                pattern7 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+#5{1}[^#]+#6{1}[^#]+#7{1}[^#]+#8{1}[^#]+");

                // "a#1b#2c#3d#4e#5f#6g#7h#8i#9j"
                pattern8 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+#5{1}[^#]+#6{1}[^#]+#7{1}[^#]+#8{1}[^#]+#9{1}[^#]+");

                // "a#1b#2c#3d#4e#5f#6g#7h#8i#9j#10k"
                pattern9 = Pattern.compile("[^#]+#1{1}[^#]+#2{1}[^#]+#3{1}[^#]+#4{1}[^#]+#5{1}[^#]+#6{1}[^#]+#7{1}[^#]+#8{1}[^#]+#9{1}[^#]+#10{1}[^#]+");

            }
            else if (separator.equals("$")) {

                // "a$b"
                pattern0_simple = Pattern.compile("[^\\$]+\\${1}[^\\$]+");

                // "a$1b$2c"
                pattern1 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+");

                // "a$1b$2c$3d"
                pattern2 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+");

                // "a$1b$2c$3d$4e"
                pattern3 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+");

                // "a$1b$2c$3d$4e$5f"
                pattern4 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+\\$5{1}[^\\$]+");

                // "a$1b$2c$3d$4e$5f$6g"
                pattern5 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+\\$5{1}[^\\$]+\\$6{1}[^\\$]+");

                // "a$1b$2c$3d$4e$5f$6g$7h"
                pattern6 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+\\$5{1}[^\\$]+\\$6{1}[^\\$]+\\$7{1}[^\\$]+");

                // "a$1b$2c$3d$4e$5f$6g$7h$8i"
                pattern7 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+\\$5{1}[^\\$]+\\$6{1}[^\\$]+\\$7{1}[^\\$]+\\$8{1}[^\\$]+");

                // "a$1b$2c$3d$4e$5f$6g$7h$8i$9j"
                pattern8 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+\\$5{1}[^\\$]+\\$6{1}[^\\$]+\\$7{1}[^\\$]+\\$8{1}[^\\$]+\\$9{1}[^\\$]+");

                // "a$1b$2c$3d$4e$5f$6g$7h$8i$9j$10k"
                pattern9 = Pattern.compile("[^\\$]+\\$1{1}[^\\$]+\\$2{1}[^\\$]+\\$3{1}[^\\$]+\\$4{1}[^\\$]+\\$5{1}[^\\$]+\\$6{1}[^\\$]+\\$7{1}[^\\$]+\\$8{1}[^\\$]+\\$9{1}[^\\$]+\\$10{1}[^\\$]+");

            }
            else if (separator.equals("§")) {

                // "a§b"
                pattern0_simple = Pattern.compile("[^§]+§{1}[^§]+");

                // "a§1b§2c"
                pattern1 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+");

                // "a§1b§2c§3d"
                pattern2 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+");

                // "a§1b§2c§3d§4e"
                pattern3 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+");

                // "a§1b§2c§3d§4e§5f"
                pattern4 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+§5{1}[^§]+");

                // "a§1b§2c§3d§4e§5f§6g"
                pattern5 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+§5{1}[^§]+§6{1}[^§]+");

                // "a§1b§2c§3d§4e§5f§6g§7h"
                pattern6 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+§5{1}[^§]+§6{1}[^§]+§7{1}[^§]+");

                // "a§1b§2c§3d§4e§5f§6g§7h§8i"
                pattern7 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+§5{1}[^§]+§6{1}[^§]+§7{1}[^§]+§8{1}[^§]+");

                // "a§1b§2c§3d§4e§5f§6g§7h§8i§9j"
                pattern8 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+§5{1}[^§]+§6{1}[^§]+§7{1}[^§]+§8{1}[^§]+§9{1}[^§]+");

                // "a§1b§2c§3d§4e§5f§6g§7h§8i§9j§10k"
                pattern9 = Pattern.compile("[^§]+§1{1}[^§]+§2{1}[^§]+§3{1}[^§]+§4{1}[^§]+§5{1}[^§]+§6{1}[^§]+§7{1}[^§]+§8{1}[^§]+§9{1}[^§]+§10{1}[^§]+");

            }

            // Create deck object for all cards.
            Deck deck = new Deck(null, ReleaseConfig.getFlavorId(), deckName, deckDescription, 0, null, null);

            // Save it.
            deckId = (int) database.insertDeck(deck);
            // The deck is inserted before any card is built so that every card can carry its id. A
            // result of -1 means it was not saved.
            if (deckId != -1) {

                // Now create card objects.
                ArrayList<CardRecord> cardRecords = new ArrayList<CardRecord>();

                // The separator count picks the card kind, and the matching regex confirms the
                // layout before a builder runs. "Capital?#1xParis#2Rome#3Oslo" counts 3, matches
                // pattern2 and becomes a three-choice card with choice 1 correct.
                for (String recordString : records) {

                    // The result of countSeparators() means "number of separators".
                    switch (countSeparators(separator, recordString)) {

                        // One separator gives a question/answer card. A record such as "ab#" has
                        // one separator but fails the pattern, because both sides need at least
                        // one character.
                        case 1:
                            if (pattern0_simple.matcher(recordString).matches()) {
                                CardTypeAnswer card = buildSimpleCard(recordString, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            } else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        // From here on, case N calls buildMcCard with N answers and checks the
                        // record against pattern N-1. Markers out of order, as in "Q#2a#1b", give
                        // count 2 but fail pattern1, so the record is counted as an error.
                        case 2:
                            if (pattern1.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 2, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 3:
                            if (pattern2.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 3, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 4:
                            if (pattern3.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 4, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 5:
                            if (pattern4.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 5, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 6:
                            if (pattern5.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 6, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 7:
                            if (pattern6.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 7, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 8:
                            if (pattern7.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 8, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        case 9:
                            if (pattern8.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 9, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        // A ten-answer record has exactly ten separators, because "#10" contains
                        // the separator only once.
                        case 10:
                            if (pattern9.matcher(recordString).matches()) {
                                TableCardTypeMc card = buildMcCard(recordString, 10, deckId);
                                if (card != null) {
                                    cardRecords.add(card);
                                }
                            }
                            else {
                                errorCount++;
                                if (errorSamples.size() < 15) {
                                    errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                                }
                            }
                            break;

                        // any other cases
                        default:
                            // Eleven or more separators, and the -1 code that countSeparators
                            // gives for a multi-character separator, end here.
                            errorCount++;
                            if (errorSamples.size() < 15) {
                                errorSamples.add(recordString.substring(0, Math.min(recordString.length(), 30)));
                            }
                            break;

                    } // switch

                } // for (String recordString : records)

                // Nothing was built, yet the deck row already exists, so it is hidden and status 0
                // is returned with savedCount 0.
                if (cardRecords.isEmpty()) {
                    // The new deck stays without cards.
                    hideDeckIfEmpty(deckId);
                    return new ImportResult(0, savedCount, errorCount, errorSamples);
                } else if (errorCount > cardRecords.size()) {
                    // Too many errors: nothing is saved and the deck stays without cards.
                    hideDeckIfEmpty(deckId);
                    // errorCount also includes paragraphs rejected before parsing. Three built
                    // cards against four errors anywhere in the file give -1234, while three
                    // against three are saved.
                    return new ImportResult(-1234, savedCount, errorCount, errorSamples);
                }

                // Write all cards to database.
                for (CardRecord someNewCard : cardRecords) {
                    // Only the two card kinds built above are stored. An insert that returns -1
                    // counts neither as saved nor as an error, so savedCount can fall short of the
                    // number of built cards.
                    if (someNewCard instanceof CardTypeAnswer) {
                        // Save card.
                        if (database.insertCardTypeAnswer((CardTypeAnswer)someNewCard) != -1) {
                            savedCount++;
                        }
                    } else if (someNewCard instanceof TableCardTypeMc) {
                        // Save card.
                        if (database.insertCardTypeMc((TableCardTypeMc)someNewCard) != -1) {
                            savedCount++;
                        }
                    }
                }

                // Status 0 here means the cards were sent to the database; savedCount tells how
                // many it accepted.
                return new ImportResult(0, savedCount, errorCount, errorSamples);

            } else {
                // insertDeck returned -1, so there is no deck, no card and nothing to hide.
                return new ImportResult(-5, savedCount, errorCount, errorSamples);
            }

        } catch (Throwable t) {
            // Any Throwable, including errors, is logged and reported as -100. The cleanup hides
            // the new deck only if no card of it was stored, so a failure partway through the
            // insert loop leaves the stored cards visible.
            Logger.logError(t);
            hideDeckIfEmpty(deckId);
            return new ImportResult(-100, savedCount, errorCount, errorSamples);
        }

    } // importCards()

    /**
     * Holder for the outcome of one run. As a non-static inner class it can only be created with
     * an enclosing FlashcardImporter, as importCards does.
     */
    public final class ImportResult {

        private int status = 0; // Status code of the import task.
        private int savedCount = 0; // How many cards have been imported?
        private int errorCount = 0; // How many cards could not imported?
        /**
         * This is the importer's own sample list from that run, not a copy. The next importCards
         * call replaces the importer's list, so this one stays as it was.
         */
        private ArrayList<String> samples = null; // Samples of records that could not be imported.

        public ImportResult(int status, int saveCount, int errorCount, ArrayList<String> samples) {
            this.status = status;
            this.savedCount = saveCount;
            this.errorCount = errorCount;
            this.samples = samples;
        }

        /**
         * The meaning of each code is given at importCards. A status of 0 does not guarantee that
         * any card was saved.
         */
        public int getStatus() {
            return status;
        }

        public ArrayList<String> getSamples() {
            return samples;
        }

        public int getErrorCount() {
            return errorCount;
        }

        public int getSavedCount() {
            return savedCount;
        }

    } // class ImportResult

} // class FlashcardImporter
