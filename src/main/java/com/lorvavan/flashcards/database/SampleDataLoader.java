/*
 * Seeds the flashcard database with starter content: one user, two decks and their cards, picked
 * by the device language, plus a separate set of oversized developer decks. insertSamples reads
 * the language code and calls one of three private loaders: German, Polish, or English for every
 * other code. Each loader inserts a user, then both decks, then builds every card object against
 * the returned deck ids and inserts them. This order is required because each later row carries an
 * id returned by an earlier insert. The class holds no state; every method works only through the
 * DatabaseHelper passed in, and both public methods turn any exception into a logged false.
 */
package com.lorvavan.flashcards.database;

import app.util.DateTimes;
import app.util.Logger;

/**
 * Silences the IDE's constant-condition inspection for the whole class, where many constructor
 * arguments are literals or locals that only ever hold null or 0.
 */
@SuppressWarnings({"ConstantConditions"})
public class SampleDataLoader {

    // Builds a user named loginName with a Spanish-to-English vocabulary deck of ten answer cards
    // and an astronomy deck of six multiple-choice cards. Each multiple-choice card has four
    // options with exactly one flag set to 1. Exceptions are not caught here; they reach
    // insertSamples, which logs them and returns false.
    private static void insertEnglishSamples(DatabaseHelper db, String loginName) {

        // The time zone offset is read once, at seeding time, and passed in the ninth User slot;
        // loginName fills the fifth slot and every other field is passed as null.
        String timeZone = DateTimes.getTimeZoneOffset();
        User user = new User(null, null, null, null, loginName, null, null, null, timeZone, null);

        // insertUser returns a long id, which is narrowed to int because the Deck constructor
        // takes the user id as int here; the user must exist before the decks that point to it.
        int userId = (int)db.insertUser(user);

        // In this loader inDeck receives the ten answer cards and outDeck the six multiple-choice
        // cards; the description "Exam on Monday" is plain text, while the 0 and two nulls are
        // passed unchanged.
        Deck inDeck = new Deck(null,
                userId,
                "Spanish vocabulary (samples)",
                "Exam on Monday",
                0,
                null,
                null);
        Deck outDeck = new Deck(null,
                userId,
                "Astronomy (samples)",
                "",
                0,
                null,
                null);

        // Both decks are inserted before any card is built, since every card constructor needs the
        // deck id returned here.
        long inDeckId = db.insertDeck(inDeck);

        long outDeckId = db.insertDeck(outDeck);

        // Cards are built by reassigning these shared locals before each constructor call; Strings
        // are immutable and ints are copied, so reassigning a local later never changes a card
        // already built.
        String inSide = "Guante";
        String outSide = "Glove";
        // No sample card has an image, so imageId is reset to null before every card even though
        // it never changes.
        Integer imageId = null;
        // displayOrder numbers cards within one deck starting at 1; here the answer cards run 1 to
        // 10 with no gaps.
        int displayOrder = 1;
        // correctCount and incorrectCount are set once to 0 and reused by every answer card in this
        // method.
        int correctCount = 0;
        int incorrectCount = 0;
        // The leading null is the card id slot and the trailing null is a further slot left empty;
        // the deck id is narrowed from long to int the same way the user id was.
        CardTypeAnswer answerCard1 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Laucha";
        outSide = "Mouse";
        imageId = null;
        displayOrder = 2;
        // Second card, Laucha to Mouse, at display order 2; each later block changes only the two
        // texts and the order number.
        CardTypeAnswer answerCard2 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Alquiler";
        outSide = "Rent";
        imageId = null;
        displayOrder = 3;
        CardTypeAnswer answerCard3 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Cocina";
        outSide = "Kitchen";
        imageId = null;
        displayOrder = 4;
        // Fourth card at display order 4, still in inDeck, with both counts still 0 from their
        // single assignment.
        CardTypeAnswer answerCard4 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Término";
        outSide = "Term";
        imageId = null;
        displayOrder = 5;
        CardTypeAnswer answerCard5 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Zorro";
        outSide = "Fox";
        imageId = null;
        displayOrder = 6;
        CardTypeAnswer answerCard6 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Personalidad";
        outSide = "Character";
        imageId = null;
        displayOrder = 7;
        CardTypeAnswer answerCard7 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Biblioteca";
        outSide = "Library";
        imageId = null;
        displayOrder = 8;
        CardTypeAnswer answerCard8 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Cuchara";
        outSide = "Spoon";
        imageId = null;
        displayOrder = 9;
        CardTypeAnswer answerCard9 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Tía";
        outSide = "Aunt";
        imageId = null;
        displayOrder = 10;
        // Tenth and last answer card, at display order 10, so inDeck holds orders 1 through 10.
        CardTypeAnswer answerCard10 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        // Multiple-choice cards go to outDeck and use four option slots, A to D, each with an int
        // flag that marks it correct (1) or not (0).
        String question = "The planet that takes the highest time for completing a rotation is";
        String optionA = "Mercury";
        String optionB = "Venus";
        String optionC = "Earth";
        String optionD = "Pluto";
        int isOptionACorrect = 0;
        // On this first card only option B is flagged 1; every English card has exactly one flag
        // set.
        int isOptionBCorrect = 1;
        int isOptionCCorrect = 0;
        int isOptionDCorrect = 0;
        // Both counts are 0 for every multiple-choice card in this method and in the other
        // language loaders.
        int mcCorrectCount = 0;
        int mcIncorrectCount = 0;
        // displayOrder restarts at 1 because these cards belong to outDeck, whose numbering is
        // separate from inDeck's.
        displayOrder = 1;
        // Argument layout, 28 in all: id, deck id, question, options A to D, six null option
        // slots, four flags, six null flag slots, one null, display order, the two counts and a
        // trailing null. The German loader fills the first extra option and flag slots.
        TableCardTypeMc multipleChoiceCard1 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "The luminous coloured ring, surrounding the sun is called the";
        optionA = "Nebula";
        optionB = "Comet";
        optionC = "Asteroid";
        optionD = "Corona";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        // Only D is flagged here, so the correct option can sit in any of the four slots.
        isOptionDCorrect = 1;
        displayOrder = 2;
        TableCardTypeMc multipleChoiceCard2 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "The minor planets revolving between the orbits of Jupiter and Mars are called";
        optionA = "Novas";
        optionB = "Comets";
        optionC = "Meteors";
        optionD = "Asteroids";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        isOptionDCorrect = 1;
        displayOrder = 3;
        TableCardTypeMc multipleChoiceCard3 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // The option texts refer to options A and B by number; only C, the combined option, is
        // flagged 1.
        question = "The light of distant stars is affected by";
        optionA = "The earth's atmosphere";
        optionB = "Interstellar dust";
        optionC = "Both (1) and (2)";
        optionD = "None of the above";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 1;
        isOptionDCorrect = 0;
        displayOrder = 4;
        TableCardTypeMc multipleChoiceCard4 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // C is flagged 1 here as well, so two cards in a row share the same correct slot.
        question = "What takes place in the center of the sun?";
        optionA = "Hydrogen fuses together";
        optionB = "Nuclear fusion";
        optionC = "All of the answers are correct";
        optionD = "Helium is formed";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 1;
        isOptionDCorrect = 0;
        displayOrder = 5;
        TableCardTypeMc multipleChoiceCard5 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "The infrared radiation by sun are strongly absorbed by";
        optionA = "Carbon dioxide";
        optionB = "Water vapours";
        optionC = "Carbon dioxide and water vapours";
        optionD = "Ozone";
        // On this card only A is flagged 1; C's text names A's answer together with another, but
        // C's flag is 0.
        isOptionACorrect = 1;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        isOptionDCorrect = 0;
        displayOrder = 6;
        TableCardTypeMc multipleChoiceCard6 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // Inserts run only after every object is built, answer cards first in display order; each
        // insert relies on inDeckId already being a stored deck.
        db.insertCardTypeAnswer(answerCard1);
        db.insertCardTypeAnswer(answerCard2);
        db.insertCardTypeAnswer(answerCard3);
        db.insertCardTypeAnswer(answerCard4);
        db.insertCardTypeAnswer(answerCard5);
        db.insertCardTypeAnswer(answerCard6);
        db.insertCardTypeAnswer(answerCard7);
        db.insertCardTypeAnswer(answerCard8);
        db.insertCardTypeAnswer(answerCard9);
        db.insertCardTypeAnswer(answerCard10);

        // Multiple-choice cards go through a separate insert method from answer cards, again in
        // display order 1 to 6.
        db.insertCardTypeMc(multipleChoiceCard1);
        db.insertCardTypeMc(multipleChoiceCard2);
        db.insertCardTypeMc(multipleChoiceCard3);
        db.insertCardTypeMc(multipleChoiceCard4);
        db.insertCardTypeMc(multipleChoiceCard5);
        db.insertCardTypeMc(multipleChoiceCard6);

    }
    // Same steps as the English loader, with Polish texts: Spanish-to-Polish vocabulary in inDeck
    // and six four-option capital-city cards in outDeck. A new user row is inserted on each call.
    private static void insertPolishSamples(DatabaseHelper db, String loginName) {

        String timeZone = DateTimes.getTimeZoneOffset();
        User user = new User(null, null, null, null, loginName, null, null, null, timeZone, null);

        // Same narrowing of the returned user id to int as in the English loader.
        int userId = (int)db.insertUser(user);

        // The deck description here is a Polish sentence; outDeck again gets an empty description.
        Deck inDeck = new Deck(null,
                userId,
                "Hiszpański (przykłady)",
                "Egzamin w poniedziałek",
                0,
                null,
                null);
        Deck outDeck = new Deck(null,
                userId,
                "Stolice (przykłady)",
                "",
                0,
                null,
                null);

        // Deck ids must exist before cards are built, so both inserts come first.
        long inDeckId = db.insertDeck(inDeck);

        long outDeckId = db.insertDeck(outDeck);

        // The Spanish inSide words match the English loader card for card; only the outSide
        // translations differ.
        String inSide = "Guante";
        String outSide = "Rękawica";
        Integer imageId = null;
        int displayOrder = 1;
        // Counts start at 0 and are never reassigned in this loader, so every answer card is built
        // with 0 and 0.
        int correctCount = 0;
        int incorrectCount = 0;
        CardTypeAnswer answerCard1 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Laucha";
        outSide = "Mysz";
        imageId = null;
        displayOrder = 2;
        CardTypeAnswer answerCard2 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Alquiler";
        outSide = "Czynsz";
        imageId = null;
        displayOrder = 3;
        CardTypeAnswer answerCard3 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Cocina";
        outSide = "Kuchnia";
        imageId = null;
        displayOrder = 4;
        CardTypeAnswer answerCard4 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Término";
        outSide = "Pojęcie";
        imageId = null;
        displayOrder = 5;
        CardTypeAnswer answerCard5 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Zorro";
        outSide = "Lis";
        imageId = null;
        displayOrder = 6;
        CardTypeAnswer answerCard6 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Personalidad";
        outSide = "Osobowość";
        imageId = null;
        displayOrder = 7;
        CardTypeAnswer answerCard7 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Biblioteca";
        outSide = "Biblioteka";
        imageId = null;
        displayOrder = 8;
        CardTypeAnswer answerCard8 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Cuchara";
        outSide = "Łyżka";
        imageId = null;
        displayOrder = 9;
        CardTypeAnswer answerCard9 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Tía";
        outSide = "Ciocia";
        imageId = null;
        displayOrder = 10;
        CardTypeAnswer answerCard10 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        // Correct flags across the six capital cards fall on A, D, C, A, D, C in turn; each card
        // has exactly one flag set.
        String question = "Stolica Portugalii?";
        String optionA = "Lizbona";
        String optionB = "Coimbra";
        String optionC = "Porto";
        String optionD = "Braga";
        int isOptionACorrect = 1;
        int isOptionBCorrect = 0;
        int isOptionCCorrect = 0;
        int isOptionDCorrect = 0;
        int mcCorrectCount = 0;
        int mcIncorrectCount = 0;
        // displayOrder restarts at 1 for outDeck, giving orders 1 to 6 across these six cards.
        displayOrder = 1;
        // Same 28-argument layout as the English cards: four options, six null option slots, four
        // flags, six null flag slots.
        TableCardTypeMc multipleChoiceCard1 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "Stolica Włoch?";
        optionA = "Paryż";
        optionB = "Baku";
        optionC = "Berno";
        optionD = "Rzym";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        isOptionDCorrect = 1;
        displayOrder = 2;
        TableCardTypeMc multipleChoiceCard2 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // One capital city appears as a wrong option on more than one card; the options are
        // independent strings per card.
        question = "Stolica Rumunii?";
        optionA = "Berno";
        optionB = "Lublana";
        optionC = "Bukareszt";
        optionD = "Kijów";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 1;
        isOptionDCorrect = 0;
        displayOrder = 3;
        TableCardTypeMc multipleChoiceCard3 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // The correct option here is A, the first slot.
        question = "Stolica Kirgistanu?";
        optionA = "Biszkek";
        optionB = "Amsterdam";
        optionC = "Lizbona";
        optionD = "Belgrad";
        isOptionACorrect = 1;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        isOptionDCorrect = 0;
        displayOrder = 4;
        TableCardTypeMc multipleChoiceCard4 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "Stolica Bułgarii?";
        optionA = "Dublin";
        optionB = "Rejkiawik";
        optionC = "Ateny";
        optionD = "Sofia";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        isOptionDCorrect = 1;
        displayOrder = 5;
        TableCardTypeMc multipleChoiceCard5 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "Stolica Izraelu?";
        optionA = "Skopie";
        optionB = "Monako";
        optionC = "Jerozolima";
        optionD = "Luksemburg";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 1;
        isOptionDCorrect = 0;
        displayOrder = 6;
        TableCardTypeMc multipleChoiceCard6 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                null, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                null, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // All ten answer cards go into inDeck first, then the six multiple-choice cards into
        // outDeck, in display order.
        db.insertCardTypeAnswer(answerCard1);
        db.insertCardTypeAnswer(answerCard2);
        db.insertCardTypeAnswer(answerCard3);
        db.insertCardTypeAnswer(answerCard4);
        db.insertCardTypeAnswer(answerCard5);
        db.insertCardTypeAnswer(answerCard6);
        db.insertCardTypeAnswer(answerCard7);
        db.insertCardTypeAnswer(answerCard8);
        db.insertCardTypeAnswer(answerCard9);
        db.insertCardTypeAnswer(answerCard10);

        db.insertCardTypeMc(multipleChoiceCard1);
        db.insertCardTypeMc(multipleChoiceCard2);
        db.insertCardTypeMc(multipleChoiceCard3);
        db.insertCardTypeMc(multipleChoiceCard4);
        db.insertCardTypeMc(multipleChoiceCard5);
        db.insertCardTypeMc(multipleChoiceCard6);

    }
    // Differs from the other two loaders: outDeck mixes four answer cards with two multiple-choice
    // cards that use five options (A to E). One display-order sequence, 1 to 6, spans both card
    // types in that deck.
    private static void insertGermanSamples(DatabaseHelper db, String loginName) {

        String timeZone = DateTimes.getTimeZoneOffset();
        User user = new User(null, null, null, null, loginName, null, null, null, timeZone, null);

        int userId = (int)db.insertUser(user);

        // The description is a German sentence; outDeck's is empty as in the other loaders.
        Deck inDeck = new Deck(null,
                userId,
                "Spanische Vokabeln (Beispiele)",
                "Für die nächste Klausur am Montag",
                0,
                null,
                null);
        Deck outDeck = new Deck(null,
                userId,
                "Erdkunde (Beispiele)",
                "",
                0,
                null,
                null);

        // Both deck ids are taken before any card is built, because cards for both decks follow.
        long inDeckId = db.insertDeck(inDeck);

        long outDeckId = db.insertDeck(outDeck);

        // Cards 1 to 10 mirror the other loaders: the same Spanish words in inDeck, with German
        // translations.
        String inSide = "Guante";
        String outSide = "Handschuh";
        Integer imageId = null;
        int displayOrder = 1;
        int correctCount = 0;
        int incorrectCount = 0;
        CardTypeAnswer answerCard1 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Laucha";
        outSide = "Maus";
        imageId = null;
        displayOrder = 2;
        CardTypeAnswer answerCard2 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Alquiler";
        outSide = "Miete";
        imageId = null;
        displayOrder = 3;
        CardTypeAnswer answerCard3 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Cocina";
        outSide = "Küche";
        imageId = null;
        displayOrder = 4;
        CardTypeAnswer answerCard4 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Término";
        outSide = "Begriff";
        imageId = null;
        displayOrder = 5;
        CardTypeAnswer answerCard5 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Zorro";
        outSide = "Fuchs";
        imageId = null;
        displayOrder = 6;
        CardTypeAnswer answerCard6 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Personalidad";
        outSide = "Persönlichkeit";
        imageId = null;
        displayOrder = 7;
        CardTypeAnswer answerCard7 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Biblioteca";
        outSide = "Bibliothek";
        imageId = null;
        displayOrder = 8;
        CardTypeAnswer answerCard8 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Cuchara";
        outSide = "Löffel";
        imageId = null;
        displayOrder = 9;
        CardTypeAnswer answerCard9 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Tía";
        outSide = "Tante";
        imageId = null;
        displayOrder = 10;
        // Tenth card at display order 10 closes inDeck's sequence; every later card here uses
        // outDeckId.
        CardTypeAnswer answerCard10 = new CardTypeAnswer(null, (int)inDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        // answerCard11 starts the second deck, so display order starts again at 1. correctCount and
        // incorrectCount are set to 0 again explicitly, which does not change their value.
        inSide = "Welcher Kontinent wird als 6. Kontinent bezeichnet?";
        outSide = "Antarktis";
        imageId = null;
        displayOrder = 1;
        correctCount = 0;
        incorrectCount = 0;
        // answerCard11 is built with outDeckId rather than inDeckId, so it is an answer card in
        // the second deck.
        CardTypeAnswer answerCard11 = new CardTypeAnswer(null, (int)outDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Wie nennt man den Meeresstrom, der für das europäische Klima stark verantwortlich ist?";
        outSide = "Nordatlantikstrom";
        imageId = null;
        displayOrder = 2;
        // Display order 2 in outDeck; the next two multiple-choice cards continue at 3 and 4.
        CardTypeAnswer answerCard12 = new CardTypeAnswer(null, (int)outDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        // This card uses a fifth option, E, with its own flag; only E is flagged 1.
        String question = "Wie heißt die Hauptstadt von Bangdladesh?";
        String optionA = "Timphu";
        String optionB = "Vientiane";
        String optionC = "Phnom Penh";
        String optionD = "Sabah";
        String optionE = "Dhaka";
        int isOptionACorrect = 0;
        int isOptionBCorrect = 0;
        int isOptionCCorrect = 0;
        int isOptionDCorrect = 0;
        int isOptionECorrect = 1;
        int mcCorrectCount = 0;
        int mcIncorrectCount = 0;
        // displayOrder continues at 3 instead of restarting, because answer cards 11 and 12
        // already hold 1 and 2 in outDeck.
        displayOrder = 3;
        // optionE fills the first of the six extra option slots and isOptionECorrect the first of
        // the six extra flag slots; the other five of each stay null.
        TableCardTypeMc multipleChoiceCard1 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                optionE, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                isOptionECorrect, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        question = "Welcher dieser US Bundesstaaten grenzt nicht an Kanada?";
        optionA = "Washington";
        optionB = "Montana";
        optionC = "Maine";
        optionD = "Oregon";
        optionE = "Vermont";
        isOptionACorrect = 0;
        isOptionBCorrect = 0;
        isOptionCCorrect = 0;
        // On this card only D is flagged 1, and optionE is reassigned so that both five-option
        // cards fill slot E.
        isOptionDCorrect = 1;
        isOptionECorrect = 0;
        displayOrder = 4;
        TableCardTypeMc multipleChoiceCard2 = new TableCardTypeMc(null, (int)outDeckId, question, optionA, optionB, optionC, optionD,
                optionE, null, null, null, null, null,
                isOptionACorrect, isOptionBCorrect, isOptionCCorrect, isOptionDCorrect,
                isOptionECorrect, null, null, null, null, null,
                null, displayOrder, mcCorrectCount, mcIncorrectCount, null);

        // Answer cards resume in outDeck at display order 5, after the multiple-choice cards at 3
        // and 4.
        inSide = "Wie heißt der höchste Berg Afrikas?";
        outSide = "Kilimandscharo";
        imageId = null;
        displayOrder = 5;
        // Counts are set to 0 again, the value they already held.
        correctCount = 0;
        incorrectCount = 0;
        CardTypeAnswer answerCard13 = new CardTypeAnswer(null, (int)outDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        inSide = "Wieviele Kantone hat die Schweiz?";
        // The answer "26" is stored as a String in outSide like every other answer text.
        outSide = "26";
        imageId = null;
        displayOrder = 6;
        CardTypeAnswer answerCard14 = new CardTypeAnswer(null, (int)outDeckId, inSide, outSide, imageId, displayOrder, correctCount, incorrectCount, null);

        // Answer cards 1 to 12 are inserted first: ten into inDeck, then outDeck's orders 1 and 2.
        db.insertCardTypeAnswer(answerCard1);
        db.insertCardTypeAnswer(answerCard2);
        db.insertCardTypeAnswer(answerCard3);
        db.insertCardTypeAnswer(answerCard4);
        db.insertCardTypeAnswer(answerCard5);
        db.insertCardTypeAnswer(answerCard6);
        db.insertCardTypeAnswer(answerCard7);
        db.insertCardTypeAnswer(answerCard8);
        db.insertCardTypeAnswer(answerCard9);
        db.insertCardTypeAnswer(answerCard10);
        db.insertCardTypeAnswer(answerCard11);
        db.insertCardTypeAnswer(answerCard12);

        // The two multiple-choice cards and then answer cards 13 and 14 follow, so outDeck's rows
        // go in the order 1, 2, 3, 4, 5, 6 even though two insert methods alternate.
        db.insertCardTypeMc(multipleChoiceCard1);
        db.insertCardTypeMc(multipleChoiceCard2);
        db.insertCardTypeAnswer(answerCard13);
        db.insertCardTypeAnswer(answerCard14);
    }

    // Entry point for normal seeding: picks the loader from the language code and returns true
    // only if the chosen loader finishes without an exception.
    public static boolean insertSamples(DatabaseHelper db, String loginName) {
        try {
            // If getLanguageCode returned null, calling equalsIgnoreCase on it would throw
            // NullPointerException, which the catch below turns into a logged false.
            String lang = DateTimes.getLanguageCode();
            // Matching ignores case, so "DE" and "de" both select German; a code such as "fr"
            // reaches the final else and gets the English samples.
            if (lang.equalsIgnoreCase("de"))
                insertGermanSamples(db, loginName);
            else if (lang.equalsIgnoreCase("pl"))
                insertPolishSamples(db, loginName);
            else if (lang.equalsIgnoreCase("en"))
                insertEnglishSamples(db, loginName);
            else
                insertEnglishSamples(db, loginName);

            // true is returned only after the chosen loader has returned normally.
            return true;
        }
        catch (Exception e) {
            // Any Exception from the loader, including runtime errors raised by an insert, is
            // logged. This method does not remove rows that were inserted before the failure.
            Logger.logError(e);
            return false;
        }
    }

    // Loads two decks with oversized content for development: very long answer texts, very long
    // choice strings, and cards that use all ten choice slots. Both decks are given user id 1
    // directly, so that row is expected to exist before this runs. An exception goes to Logger
    // and the method returns false.
    public static boolean insertDeveloperSamples(DatabaseHelper db) {

        // Everything, including the deck inserts, sits inside the try, so a failure at any step is
        // logged and the method falls through to return false.
        try {

            // f1Deck receives the two long answer cards and f2Deck the three multiple-choice
            // cards; both pass 1 as the user id.
            Deck f1Deck = new Deck(null, 1, "For Developers 1 Simple Answer", "", 0, null, null);

            Deck f2Deck = new Deck(null, 1, "For Developers 2 MC", "", 0, null, null);

            // Deck ids are read before the cards are built, as in the language loaders.
            long f1DeckId = db.insertDeck(f1Deck);

            long f2DeckId = db.insertDeck(f2Deck);


            // The arguments after the texts are the image id (null), display order 1, and the two
            // answer counts (0, 0). They match the named locals used in the language loaders.
            CardTypeAnswer answerCard1 = new CardTypeAnswer(null, (int)f1DeckId,
                    "The Orbit of the Planets. How Long Is A Year On The Other Planets?",
                    "Here on Earth, we to end to not give our measurements of time much thought. " +
                    "Unless we\u2019re griping about Time Zones, enjoying the extra day of a Leap Year, or contemplating the rationality " +
                    "of Daylight Savings Time, we tend to take it all for granted. But when you consider the fact that increments like a " +
                    "year are entirely relative, dependent on a specific space and place, you begin to see how time really works.",
                    null, 1, 0, 0, null);
            CardTypeAnswer answerCard2 = new CardTypeAnswer(null, (int)f1DeckId,
                    "A Year On Mercury?",
                    "To put it simply, Mercury has an orbital period of 88 days (87.969 to be exact), which means a single year is" +
                    " 88 Earth days \u2013 or the equivalent of about 0.241 Earth years. But here\u2019s the thing. Because of Mercury\u2019s" +
                    " slow rotation (once every 58.646 days) and its rapid orbital speed (47.362 km/s), one day on Mercury actually works out " +
                    "to 175.96 Earth days. So basically, a single year on Mercury is half as long as a Mercurian (aka. Hermian) day. This is" +
                    " due to Mercury being the closest planet to the Sun, ranging from 46,001,200 km at perihelion to 69,816,900 km at aphelion." +
                    " At that distance, the planet shoots around the Sun faster than any other in our Solar System and has the shortest year.",
                    null, 2, 0, 0, null);

            // Positions here: question 3rd; four long options 4 to 7; six nulls 8 to 13; flags 1,
            // 1, 0, 0 at 14 to 17; null at 18; six nulls 19 to 24. Display order 1 is at 25, the
            // same slot displayOrder takes in the language loaders. Two flags are 1, so A and B
            // are both marked correct.
            TableCardTypeMc multipleChoiceCard1 = new TableCardTypeMc(null, (int)f2DeckId,
                    "What is Lorem Ipsum? (The choice strings are very long)",
                    "START Lorem Ipsum is simply dummy text of the printing and typesetting" +
                    " industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of" +
                    " type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap into electronic typesetting," +
                    " remaining essentially unchanged. It was popularised in the 1960s with the release of Letraset sheets containing Lorem Ipsum passages, and" +
                    " more recently with desktop publishing software like Aldus PageMaker including versions of Lorem Ipsum. END",
                    "START Lorem Ipsum is simply dummy text of the printing and typesetting" +
                    " industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of" +
                    " type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap into electronic typesetting," +
                    " remaining essentially unchanged. It was popularised in the 1960s with the release of Letraset sheets containing Lorem Ipsum passages, and" +
                    " more recently with desktop publishing software like Aldus PageMaker including versions of Lorem Ipsum. END",
                    "START Lorem Ipsum is simply dummy text of the printing and typesetting" +
                    " industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of" +
                    " type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap into electronic typesetting," +
                    " remaining essentially unchanged. It was popularised in the 1960s with the release of Letraset sheets containing Lorem Ipsum passages, and" +
                    " more recently with desktop publishing software like Aldus PageMaker including versions of Lorem Ipsum. END",
                    "START Lorem Ipsum is simply dummy text of the printing and typesetting" +
                    " industry. Lorem Ipsum has been the industry's standard dummy text ever since the 1500s, when an unknown printer took a galley of" +
                    " type and scrambled it to make a type specimen book. It has survived not only five centuries, but also the leap into electronic typesetting," +
                    " remaining essentially unchanged. It was popularised in the 1960s with the release of Letraset sheets containing Lorem Ipsum passages, and" +
                    " more recently with desktop publishing software like Aldus PageMaker including versions of Lorem Ipsum. END",
                    null, null, null, null, null, null,
                    1, 1, 0, 0, null,
                    null, null, null, null, null, null,
                    1, 0, 0, null);

            // All ten option slots are filled and all ten flag slots are ints; options 1 and 2 are
            // flagged, and display order is 2.
            TableCardTypeMc multipleChoiceCard2 = new TableCardTypeMc(null, (int)f2DeckId,
                    "This is a MC card with 10 choices No.1!",
                    "Chocie 1", "Chocie 2", "Chocie 3", "Chocie 4", "Chocie 5",
                    "Chocie 6", "Chocie 7", "Chocie 8", "Chocie 9", "Chocie 10",
                    1, 1, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    null, 2, 0, 0, null);

            // Only the ninth and tenth flags are 1, so this card marks the last two option slots
            // correct; display order 3.
            TableCardTypeMc multipleChoiceCard3 = new TableCardTypeMc(null, (int)f2DeckId,
                    "This is a MC card with 10 choices No.2!",
                    "Chocie 1", "Chocie 2", "Chocie 3", "Chocie 4", "Chocie 5",
                    "Chocie 6", "Chocie 7", "Chocie 8", "Chocie 9", "Chocie 10",
                    0, 0, 0, 0, 0,
                    0, 0, 0, 1, 1,
                    null, 3, 0, 0, null);

            // Inserts run after all objects exist: both answer cards, then the three
            // multiple-choice cards in display order.
            db.insertCardTypeAnswer(answerCard1);
            db.insertCardTypeAnswer(answerCard2);
            db.insertCardTypeMc(multipleChoiceCard1);
            db.insertCardTypeMc(multipleChoiceCard2);
            db.insertCardTypeMc(multipleChoiceCard3);

            // Reached only when every insert above returned without throwing.
            return true;
        }
        catch (Exception e) {
            // The exception is logged and the method falls through to return false below.
            Logger.logError(e);
        }
        // Reached only from the catch, since the try block always returns true when it completes.
        return false;
    }
}
