package com.lorvavan.flashcards;

/**
 * Shared base class for the app's activities; it adds no members.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
}
