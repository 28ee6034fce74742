/*
 * Runs the suggestion flow: the form, its preview shown as an article, sending it to the web API,
 * and sharing it as an image. The typed text is carried as the app's pending suggestion. The form
 * restores it, a successful send empties it, and a refusal or a missing session keeps it. Sessions
 * are opened through UserSession after AppRun.server() is called. Each sent text gets
 * System.nanoTime appended, so a suggestion stored on the server by another run cannot pass the
 * checks.
 */
package com.syranix.pensamentododia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.syranix.pensamentododia.adapters.DrawerMenuListAdapter;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.app.UserSession;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.pensamentododia.screens.LoginPdD;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.screens.SuggestionFormPdD;
import com.syranix.pensamentododia.screens.SuggestionPreviewPdD;
import com.syranix.pensamentododia.views.ArticleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The suggestion job: the form, its preview as an article, sending it to the web API with a session, and
 * sharing it as an image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestionTest {

    @Test
    public void suggestionGoesFromTheQuotesScreenThroughThePreviewToTheServer() throws Exception {
        // A session is opened and the collection is read before the quotes screen is built.
        openSession();
        loadCollection();
        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        ListView drawer = quotes.findViewById(R.id.navdrawer_list);
        DrawerMenuListAdapter items = (DrawerMenuListAdapter) drawer.getAdapter();
        int contribute = 0;
        // Walks the drawer's positions until one maps to the contribute item, so the test does not
        // depend on where that item sits.
        while (items.getClickedItemByPosition(contribute) != DrawerMenuListAdapter.NAVDRAWER_ITEM_CONTRIBUTE) {
            contribute++;
        }
        drawer.performItemClick(null, contribute, items.getItemId(contribute));
        // The drawer entry starts the form, and the intent is taken off the queue. The menu item
        // below starts the form again, and followStart builds it from that intent.
        assertEquals(SuggestionFormPdD.class.getName(),
                shadowOf(quotes).getNextStartedActivity().getComponent().getClassName());
        shadowOf(quotes).clickMenuItem(R.id.menu_suggestion);
        SuggestionFormPdD form = AppRun.followStart(quotes, SuggestionFormPdD.class).get();

        // Unique per run, so the server check below can only match this send.
        String text = "Quem planta colhe " + System.nanoTime();
        ((EditText) form.findViewById(R.id.suggestion_text)).setText(text);
        form.findViewById(R.id.btn_sugg_next).performClick();
        SuggestionPreviewPdD preview = AppRun.followStart(form, SuggestionPreviewPdD.class).get();
        FrameLayout frame = preview.findViewById(R.id.preview_article_frame);
        assertTrue(frame.getChildAt(0) instanceof ArticleView);
        assertTrue(AppRun.shownTexts(frame).toString(), AppRun.shownTexts(frame).contains(text));

        View send = preview.findViewById(R.id.btn_preview_sugg);
        send.performClick();
        assertTrue("ok toast", waitForToast(preview.getString(R.string.ok_new_suggestion)));
        // A successful send hides the button and clears the pending suggestion.
        assertEquals(View.GONE, send.getVisibility());
        assertEquals("", StandAloneApp.getInstance().getPendingSuggestion());
        // The server is asked for the suggestions it stored under the app's id, and the text must
        // be among them.
        assertTrue(AppRun.server().suggestions(StandAloneApp.getInstance().getMainAppId()).contains(text));
    }

    @Test
    public void blankTextIsIgnoredTheDraftComesBackAndClearClosesBothScreens() throws Exception {
        loadCollection();
        ActivityController<SuggestionFormPdD> screen = Robolectric.buildActivity(SuggestionFormPdD.class).setup();
        SuggestionFormPdD form = screen.get();
        EditText field = form.findViewById(R.id.suggestion_text);
        field.setText("Digitado");
        // Takes the screen through pause, stop and restart. The typed text must still be in the
        // field afterwards.
        screen.pause().stop().restart().start().resume(); // away from the app and back
        assertEquals("Digitado", field.getText().toString());
        // Whitespace-only text counts as blank, so neither the next button nor the send menu may
        // start anything.
        field.setText("  \n ");
        form.findViewById(R.id.btn_sugg_next).performClick();
        shadowOf(form).clickMenuItem(R.id.menu_send);
        assertNull("blank text opens nothing", shadowOf(form).getNextStartedActivity());

        field.setText("Um rascunho");
        shadowOf(form).clickMenuItem(R.id.menu_send);
        Intent toPreview = shadowOf(form).getNextStartedActivity();
        assertEquals(SuggestionPreviewPdD.class.getName(), toPreview.getComponent().getClassName());
        // A new form built from scratch shows the draft, so the draft outlives the form it was
        // typed in.
        SuggestionFormPdD again = Robolectric.buildActivity(SuggestionFormPdD.class).setup().get();
        assertEquals("Um rascunho", ((EditText) again.findViewById(R.id.suggestion_text)).getText().toString());

        // Built from the form's own intent, so it can later hand its result back.
        SuggestionPreviewPdD preview = Robolectric.buildActivity(SuggestionPreviewPdD.class, toPreview).setup().get();
        shadowOf(preview).clickMenuItem(R.id.menu_clear);
        assertTrue(preview.isFinishing());
        assertEquals("", StandAloneApp.getInstance().getPendingSuggestion());
        // Delivers the preview's result code to the form, and that result makes the form finish as
        // well.
        shadowOf(form).receiveResult(toPreview, shadowOf(preview).getResultCode(), null);
        assertTrue("the form closes too", form.isFinishing());
    }

    @Test
    public void sendWithoutSessionOpensTheLoginAndSendsNothing() throws Exception {
        AppRun.server();
        // Closing the session means the send needs a login.
        StandAloneApp.getUserSession().closeSession();
        String text = "Sem sessao " + System.nanoTime();
        SuggestionPreviewPdD preview = preview(text);
        View send = preview.findViewById(R.id.btn_preview_sugg);
        send.performClick();
        assertEquals(LoginPdD.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals(preview.getString(R.string.login_for_suggestion), ShadowToast.getTextOfLatestToast());
        // Gives the screen time to restore the button after the login is started.
        AppRun.settle(300);
        // The button stays usable and the text stays pending, so it can be sent after logging in.
        assertTrue(send.isEnabled() && send.getVisibility() == View.VISIBLE);
        assertEquals(text, StandAloneApp.getInstance().getPendingSuggestion());
        assertFalse(AppRun.server().suggestions(StandAloneApp.getInstance().getMainAppId()).contains(text));
    }

    @Test
    public void serverErrorShowsTheErrorAndEnablesSendAgain() throws Exception {
        openSession();
        // The server no longer accepts the session's access token (it answers 401).
        StandAloneApp.getInstance().getPreferences().edit().putString("PDD_SESSION_ACCESS_TOKEN", "revoked").commit();
        String text = "Recusada " + System.nanoTime();
        SuggestionPreviewPdD preview = preview(text);
        View send = preview.findViewById(R.id.btn_preview_sugg);
        send.performClick();
        // The button is disabled right after the click, before the server answers.
        assertFalse("disabled while sending", send.isEnabled());
        assertTrue("error toast", waitForToast(preview.getString(R.string.error_new_suggestion)));
        // After the refusal the button comes back and the text stays pending for another try.
        assertTrue(send.isEnabled() && send.getVisibility() == View.VISIBLE);
        assertEquals(text, StandAloneApp.getInstance().getPendingSuggestion());
        assertFalse(AppRun.server().suggestions(StandAloneApp.getInstance().getMainAppId()).contains(text));
    }

    @Test
    public void shareBuildsTheSuggestionImageAndOffersIt() throws Exception {
        final SuggestionPreviewPdD preview = preview("Uma imagem " + System.nanoTime());
        View share = preview.findViewById(R.id.btn_preview_share);
        share.performClick();
        // Disabled while the image is built, and checked again at the end to be enabled once the
        // chooser has started.
        assertFalse(share.isEnabled());
        assertTrue(AppRun.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap placa;
        // The stream is a file URI, so its path can be opened directly. decodeStream returns null
        // if the file is not a decodable image.
        try (FileInputStream in = new FileInputStream(image.getPath())) {
            placa = BitmapFactory.decodeStream(in);
        }
        assertNotNull("a PNG at " + image, placa);
        assertEquals(600, placa.getWidth());
        assertTrue(share.isEnabled());
    }

    private static SuggestionPreviewPdD preview(String text) {
        loadCollection();
        // Set before the activity is built, so the preview has the text from its first creation.
        StandAloneApp.getInstance().setPendingSuggestion(text);
        return Robolectric.buildActivity(SuggestionPreviewPdD.class).setup().get();
    }

    /** Reads the quotes collection, as the splash does before any of these screens shows. */
    private static void loadCollection() {
        StandAloneApp.getInstance().loadActiveCollection();
    }

    private static boolean waitForToast(final String text) throws Exception {
        // Compares only the text of the latest toast on each check.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in as LoginPdD does after the provider's login, against the server stand-in. */
    private static void openSession() throws Exception {
        AppRun.server();
        final AtomicBoolean done = new AtomicBoolean();
        // Opens a session with provider facebook and a fixed user id and token. AppRun.server() is
        // called first.
        StandAloneApp.getUserSession().openSession("facebook", "fb9", "fbtoken9",
                new UserSession.UserSessionOpenCallback() {
                    @Override
                    public void failure(RuntimeException e) {
                        // A failure is rethrown from the callback. Success only sets the flag that
                        // the wait below polls.
                        throw e;
                    }

                    @Override
                    public void success(UserProfile user) {
                        done.set(true);
                    }
                });
        assertTrue("session opened", AppRun.waitFor(done::get));
    }
}
