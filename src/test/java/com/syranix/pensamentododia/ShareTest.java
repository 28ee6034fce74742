/*
 * Exercises how the quotes screen shares and saves quotes, driving it through its menu, its share
 * list and its B side dialog. It runs under Robolectric with native graphics, so the shared PNG is
 * really drawn. Every test starts from startQuotesScreen, which waits until a collection and an
 * active quote exist. Outcomes are turned into strings: after runs an action and returns either
 * the started intent, flattened by describe, or the latest toast, and shareList does this for
 * every entry of the share dialog. install registers apps that accept ACTION_SEND, and the
 * LegacyStorageRequest shadow lets download requests write to public folders of the emulated
 * storage.
 */
package com.syranix.pensamentododia;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.utils.ImageDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing and saving quotes: the menu's shares, the share lists, the B side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareTest.LegacyStorageRequest.class)
public class ShareTest {

    /**
     * The single permission the image share needs. It is granted, denied or passed to
     * onRequestPermissionsResult as a one-element array.
     */
    private static final String[] PERM = {WRITE_EXTERNAL_STORAGE};
    /**
     * Expected prefix of the Twitter entry when no Twitter app is installed: a VIEW of the tweet
     * web address, to which each test appends the URI-encoded quote text.
     */
    private static final String TWEET = "Twitter: VIEW https://twitter.com/intent/tweet?text=";
    private ActivityController<RandomQuotesStandAlone> controller;
    private RandomQuotesStandAlone quotes;

    @Before
    public void startQuotesScreen() throws Exception {
        AppRun.server();
        controller = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup();
        quotes = controller.get();
        // The tests read both the active collection and the active quote, so each test starts only
        // once both are set. The assertion fails the setup if they never appear.
        assertTrue(AppRun.waitFor(() -> StandAloneApp.getInstance().getActiveCollection() != null && active() != null));
    }

    @Test
    public void shareTextOffersTheActiveQuoteAndToastsWithoutOne() throws Exception {
        Runnable share = () -> menu(R.id.menu_share_text);
        // The chooser wraps a plain-text SEND whose text is the active quote.
        assertEquals("chooser: SEND text/plain " + active().getText(), after(share));

        // activeCollection is static, which is why Field.set takes null as its target. Clearing it
        // and the active article leaves no quote to share, and the share then ends in the failure
        // toast.
        Field collection = QuotesApp.class.getDeclaredField("activeCollection");
        collection.setAccessible(true);
        collection.set(null, null);
        StandAloneApp.getInstance().getNavigationCollHelper().setActiveArticle(null);
        assertEquals(str(R.string.share_text_failed_toast), after(share));
    }

    @Test
    public void shareImageOffersThePngOfTheQuoteOnceOrToastsAFailure() throws Exception {
        // Grants storage first, so the share goes straight to drawing the image.
        shadowOf(quotes.getApplication()).grantPermissions(PERM);
        File png = external("Pensamento do Dia/" + active().getId() + ".png");
        int toasts = ShadowToast.shownToastCount();
        // Clicked twice in a row. The toast count rises by only one, so the second click, made
        // while the first is underway, shows nothing.
        menu(R.id.menu_share_img);
        menu(R.id.menu_share_img);
        assertEquals("the second request is ignored", toasts + 1, ShadowToast.shownToastCount());
        assertEquals(str(R.string.share_placa_toast), ShadowToast.getTextOfLatestToast());
        // The action already ran, so after is given an empty one and only waits for the chooser to
        // be started.
        assertEquals("chooser: SEND image/png " + Uri.fromFile(png), after(() -> { }));
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap placa = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bytes 1 to 3 of a PNG file are the letters PNG of its signature. The decoded image must
        // be 600 by 600.
        assertEquals("PNG 600x600", new String(bytes, 1, 3) + " " + placa.getWidth() + "x" + placa.getHeight());
        int[] pixels = new int[600 * 600];
        placa.getPixels(pixels, 0, 600, 0, 0, 600, 600);
        // At least one white pixel shows the quote was drawn on the image.
        assertTrue("the quote is drawn", Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));

        // Removes the PNG and its folder and puts a plain file with the folder's name in their
        // place, so the next share has no folder to write in. Each step must succeed, and the &&
        // stops at the first one that fails.
        assertTrue(png.delete() && png.getParentFile().delete() && png.getParentFile().createNewFile());
        menu(R.id.menu_share_img);
        assertEquals("no folder to write in", str(R.string.share_placa_failed_toast), after(() -> { }));
    }

    @Test
    public void shareImageAsksForStorageAndExplainsARefusal() throws Exception {
        shadowOf(quotes.getApplication()).denyPermissions(PERM);
        int toasts = ShadowToast.shownToastCount();
        menu(R.id.menu_share_img);
        // Request code 5 is the one the test later answers through onRequestPermissionsResult.
        assertEquals(5, shadowOf(quotes).getLastRequestedPermission().requestCode);
        assertEquals(PERM[0], shadowOf(quotes).getLastRequestedPermission().requestedPermissions[0]);
        // Takes any started intent off the queue, so the null check after the refusal sees only
        // what the refusal itself starts.
        shadowOf(quotes).getNextStartedActivity();
        // Asking for the permission shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // -1 is PackageManager.PERMISSION_DENIED. The refusal must show a dialog with the title,
        // the explanation and an OK button, and must start nothing.
        quotes.onRequestPermissionsResult(5, PERM, new int[]{-1});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(str(R.string.title_no_granted), str(R.string.text_permission_request_write_external), "OK"),
                AppRun.shownTexts(dialog.getWindow().getDecorView()));
        assertNull(shadowOf(quotes).getNextStartedActivity());

        shadowOf(quotes.getApplication()).grantPermissions(PERM);
        // 0 is PackageManager.PERMISSION_GRANTED. With the permission now held, this answer
        // resumes the share and a PNG chooser follows.
        quotes.onRequestPermissionsResult(5, PERM, new int[]{0});
        assertTrue("granted", after(() -> { }).startsWith("chooser: SEND image/png"));
    }

    @Test
    public void textQuotesGetTheListWithoutInstagram() throws Exception {
        Article text = active();
        String t = text.getText();
        // With no apps installed, Twitter falls back to its web intent and WhatsApp to a
        // not-installed toast. The gallery entry confirms with a toast, and the last entry opens a
        // text chooser.
        assertEquals(Arrays.asList("Facebook: FacebookStandAloneActivity " + text.getId(),
                TWEET + Uri.encode(t),
                "WhatsApp: " + str(R.string.share_app_not_installed, "WhatsApp"), "E-mail: SENDTO mailto: " + t,
                "SMS: SENDTO smsto: " + t, "Salvar na galeria: " + str(R.string.save_img_gallery_confirm),
                "Outros: chooser: SEND text/plain " + t), shareList(text));
        // The gallery gets the quote's image post, downloaded.
        Cursor queued = ((DownloadManager) quotes.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        // shareList clicked the gallery entry once, so exactly one download is queued.
        assertTrue(queued.getCount() == 1 && queued.moveToFirst());
        assertEquals(text.getImagePostUrl(), queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        String file = "/SyranixPhotos/Article_" + text.getId() + ".jpg";
        assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith(file));

        // With the apps installed, their entries send the text straight to their package.
        install("com.twitter.android");
        install("com.whatsapp");
        assertEquals("SEND com.twitter.android text/plain " + t, pick(text, 1));
        assertEquals("SEND com.whatsapp text/plain " + t, pick(text, 2));
        // With no active network, the outcome of the first entry becomes the connection-error
        // toast.
        shadowOf((ConnectivityManager) quotes.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(str(R.string.twitter_conn_error), pick(text, 0));
    }

    @Test
    public void otherArticlesGetTheListWithInstagramAtThree() throws Exception {
        Article image = StandAloneApp.getInstance().getActiveCollection().getArticle("6"); // the shipped image quote
        // A bitmap placed in the image loader's disk cache under the media URL makes the image
        // count as loaded, so the shares can use its cached file.
        ImageDisplayer.getInstance().getImageLoader().getDiskCache() // as its page loaded it
                .save(image.getMediaUrl(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        install("com.instagram.android");
        String t = image.getText();
        String picture = "image/* " + Uri.fromFile(ImageDisplayer.getInstance().getImageLoader().getDiskCache().get(image.getMediaUrl()));
        // For this article Instagram appears at position 3. The e-mail body adds the media URL
        // after a blank line, and the last entry sends the picture together with the text.
        assertEquals(Arrays.asList("Facebook: FacebookStandAloneActivity 6",
                TWEET + Uri.encode(t),
                "WhatsApp: " + str(R.string.share_app_not_installed, "WhatsApp"), "Instagram: SEND com.instagram.android " + picture,
                "E-mail: SENDTO mailto: " + t + "\n\n" + image.getMediaUrl(), "SMS: SENDTO smsto: " + t,
                "Salvar na galeria: " + str(R.string.save_img_gallery_confirm), "Outros: chooser: SEND " + picture + " " + t),
                shareList(image));
        // The gallery entry writes Article_6.jpg under SyranixPhotos. waitFor is used because the
        // file appears some time after the click.
        assertTrue("saved from the loaded image", AppRun.waitFor(external("SyranixPhotos/Article_6.jpg")::exists));
    }

    @Test
    public void bSideShowsTheAnswerResizesAndCloses() throws Exception {
        // showBSide is called directly, and settle lets the dialog fragment be committed before it
        // is looked up by its tag.
        quotes.showBSide(StandAloneApp.getInstance().getActiveCollection().getArticle("3"));
        AppRun.settle(200);
        Dialog dialog = ((DialogFragment) quotes.getSupportFragmentManager().findFragmentByTag("fragment_b_side")).getDialog();
        assertTrue(AppRun.shownTexts(dialog.getWindow().getDecorView())
                .contains("Escutar de verdade é deixar a própria pressa do lado de fora."));
        // In portrait the dialog is 90% of the screen width, truncated to an int.
        assertEquals((int) (width() * 0.9f), dialog.getWindow().getAttributes().width);

        // Switches to landscape and passes the new configuration to the running activity. The open
        // dialog must then resize to 70% of the new width, and width() rereads the metrics, so it
        // returns the landscape width.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(quotes.getApplication().getResources().getConfiguration());
        assertEquals((int) (width() * 0.7f), dialog.getWindow().getAttributes().width);

        // Closing must both hide the dialog and remove its fragment.
        dialog.findViewById(R.id.b_side_close).performClick();
        AppRun.settle(200);
        assertFalse(dialog.isShowing());
        assertNull(quotes.getSupportFragmentManager().findFragmentByTag("fragment_b_side"));
    }

    /** The app targets SDK 23 (legacy storage): downloads may go to any public folder. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves the public directory of the given type on the emulated storage and sets the
            // destination there. The real request is returned, so chained builder calls keep
            // working.
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return request;
        }
    }

    private boolean menu(int id) {
        return shadowOf(quotes).clickMenuItem(id);
    }

    private static Article active() {
        return StandAloneApp.getInstance().getNavigationCollHelper().getActiveArticle();
    }

    private String str(int id, Object... args) {
        return quotes.getString(id, args);
    }

    private int width() {
        return quotes.getResources().getDisplayMetrics().widthPixels;
    }

    private static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private List<String> shareList(Article article) throws Exception {
        // Opens the share dialog once, only to read its entries.
        quotes.triggerShare(article);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> done = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // pick opens a fresh dialog for every entry, so clicking one does not use up the list
            // read here.
            done.add(list.getItemAtPosition(i) + ": " + pick(article, i));
        }
        return done;
    }

    private String pick(Article article, int index) throws Exception {
        // Opens a new share dialog and clicks the entry at the given index, passing the index as
        // the row id as well.
        quotes.triggerShare(article);
        return after(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index));
    }

    /** What the action led to: the activity it started, else the toast it showed. */
    private String after(Runnable action) throws Exception {
        // Counted before the action, so a toast shown earlier does not count as the result.
        int toasts = ShadowToast.shownToastCount();
        action.run();
        // The wait's result is not checked. If neither an activity nor a toast appears, the latest
        // earlier toast is returned and the caller's assertion reports the mismatch.
        AppRun.waitFor(() -> shadowOf(quotes).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // Takes the intent off the queue, so the next call does not see it again.
        Intent intent = shadowOf(quotes).getNextStartedActivity();
        return intent == null ? ShadowToast.getTextOfLatestToast() : describe(intent);
    }

    private static String describe(Intent in) {
        if (Intent.ACTION_CHOOSER.equals(in.getAction())) {
            // Describes the wrapped intent, giving for example chooser: SEND text/plain followed
            // by the text.
            return "chooser: " + describe(in.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        // Starts with the component's class when one is set, else the action, then adds each part
        // that is present in a fixed order: package, data, type, stream, text, SMS body and
        // article id.
        String text = in.getComponent() != null ? in.getComponent().getClassName() : in.getAction();
        for (Object part : new Object[]{in.getPackage(), in.getData(), in.getType(), in.getParcelableExtra(Intent.EXTRA_STREAM),
                in.getStringExtra(Intent.EXTRA_TEXT), in.getStringExtra("sms_body"), in.getStringExtra("articleId")}) {
            text += part != null ? " " + part : "";
        }
        // Strips the first token up to its last dot. android.intent.action.SENDTO mailto: hi
        // becomes SENDTO mailto: hi, and a full activity class name becomes its simple name. Later
        // tokens, such as a package name, are kept.
        return text.replaceFirst("^\\S*\\.", "");
    }

    private void install(String pkg) throws Exception {
        // An activity of that package that accepts ACTION_SEND of any type in the default
        // category, so intents aimed at the package resolve as if the app were installed.
        ComponentName app = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addActivityIfNotPresent lets install run twice for the same package.
        shadowOf(quotes.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(quotes.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
