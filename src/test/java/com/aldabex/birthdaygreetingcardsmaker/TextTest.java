/*
 * Exercises the editor's text layers through Robolectric with native graphics, so layers can be
 * drawn to bitmaps and compared. Each test opens ActivityEdit either on a plain colour card or on
 * a saved card id. It then acts as a user would, with clicks, synthetic touch events, dialog
 * input, panel tabs and menu items. After every step, idle advances the main looper 1.5 simulated
 * seconds so that posted work settles. Results are read from the canvas's TextLayer children, from
 * each layer's TextArtEntity serialised with Gson into a comparable string, and from rendered
 * bitmaps.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.customview.TextLayer;
import com.aldabex.birthdaygreetingcardsmaker.dialog.QuotesDialog;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.TextArtEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editor's texts: text layers, the edit and quotes dialogs, the text panel, saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * Replaced by each openEditor call, so the helpers always act on the most recently opened
     * editor.
     */
    private ActivityEdit activity;

    /** The editor as ColorFragment opens it, or with the given card id as My cards does. */
    private void openEditor(int cardId) {
        // An explicit component built from the package and class names, so the view action goes
        // straight to the editor.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(
                "com.aldabex.birthdaygreetingcardsmaker", ActivityEdit.class.getName());
        // Zero means no saved card; the editor then opens a colour card, yellow, with the ratio
        // extra set to 1.
        if (cardId != 0) {
            intent.putExtra("CARD_ID", cardId);
        } else {
            intent.putExtra("IMAGE", "COLOR");
            intent.putExtra("RATIO", 1);
            intent.putExtra("COLORCODE", Color.YELLOW);
        }
        activity = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        idle();
    }

    private void idle() {
        // Every helper ends here, so work that a click posted with a delay runs before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private List<TextLayer> texts() {
        List<TextLayer> layers = new ArrayList<>();
        ViewGroup canvas = activity.findViewById(R.id.rl_edit_dvImage);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof TextLayer) {
                layers.add((TextLayer) canvas.getChildAt(i));
            }
        }
        return layers;
    }

    /** Taps Text, then taps the new text, which opens the text panel for it. */
    private TextLayer addAndSelectText() {
        click(R.id.btnText);
        // The newly added text is the last TextLayer child of the canvas.
        TextLayer layer = texts().get(texts().size() - 1);
        // A down and up at x 5, mid-height, is a tap that selects the layer and shows the text
        // panel.
        touch(layer.editText, MotionEvent.ACTION_DOWN, 5);
        touch(layer.editText, MotionEvent.ACTION_UP, 5);
        return layer;
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0; y is always the vertical
        // middle of the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** Drags a bar from its other end to fraction of its width. */
    private void drag(int barId, float fraction) {
        View bar = activity.findViewById(barId);
        // Starts at the end away from the target, so the move always changes the value. For
        // example, fraction 0.3 on a 300 px bar starts at 299 and moves to 90, while fraction 0.9
        // starts at 1 and moves to 270.
        touch(bar, MotionEvent.ACTION_DOWN, fraction > 0.5f ? 1 : bar.getWidth() - 1);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * fraction);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction);
        idle();
    }

    private void clickItem(RecyclerView list, int position) {
        // Scrolling first makes sure a view holder is bound for the position; for an item off
        // screen, the lookup would otherwise be null.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void panelTab(int position) {
        // The position is the index in the text panel's function list; the table below uses tabs 0
        // to 8.
        clickItem(activity.findViewById(R.id.rvTextFunctions), position);
    }

    private EditText dialogInput(AlertDialog dialog) {
        // Breadth-first search of the dialog's view tree: children are appended to the list while
        // it is being walked, and the first EditText reached is returned.
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof EditText) {
                return (EditText) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        throw new AssertionError("no input in the dialog");
    }

    /** Edits the selected text through the panel's Edit button and the dialog's Done. */
    private void editSelectedText(String text) {
        click(R.id.llTextEdit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogInput(dialog).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The layer as it draws, without its selection controls. */
    private Bitmap render(TextLayer layer) {
        // Hiding the controls first keeps selection borders and buttons out of the bitmap, so two
        // renders differ only in the text's own drawing.
        layer.hideControls();
        idle();
        Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(),
                Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap;
    }

    private String state(TextLayer layer) {
        // Looks the layer up again by id because undo and redo can put a different view under the
        // same id, and the old reference would report stale data.
        TextArtEntity entity = ((TextLayer) activity.findViewById(layer.getId())).getTextArtEntity();
        // Gson serialises the whole entity, so two states compare field by field as a single
        // string.
        return new Gson().toJson(entity);
    }

    @Test
    public void textButtonAddsTextThatTheEditDialogChanges() {
        openEditor(0);
        TextLayer layer = addAndSelectText();
        String placeholder = activity.getString(R.string.double_tap_to_edit);
        assertEquals(placeholder, layer.editText.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTextPanel).getVisibility());

        // a double tap opens the edit dialog, where the placeholder is an empty field
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(layer.editText, MotionEvent.ACTION_DOWN, 5);
        touch(layer.editText, MotionEvent.ACTION_UP, 5);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("", dialogInput(dialog).getText().toString());
        // Cancel closes the dialog and leaves the text unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        editSelectedText("Happy 30th, Anna!");
        assertEquals("Happy 30th, Anna!", layer.getTexts());
        assertEquals("Happy 30th, Anna!", layer.editText.getText().toString());

        // blank input keeps the text layer, with the placeholder
        editSelectedText("   ");
        assertEquals(placeholder, layer.editText.getText().toString());
        assertEquals(1, texts().size());
    }

    @Test
    public void quoteAddsATextOrReplacesTheSelectedOne() {
        openEditor(0);
        click(R.id.btnQoutes);
        QuotesDialog dialog = (QuotesDialog) ShadowDialog.getLatestDialog();
        RecyclerView wordings = dialog.findViewById(R.id.rvWordings);
        // A width above zero shows the rows were given the list's width and not collapsed.
        View firstRow = wordings.findViewHolderForAdapterPosition(0).itemView;
        assertTrue("rows are laid out across the list", firstRow.getWidth() > 0);
        clickItem(wordings, 1);
        assertFalse(dialog.isShowing());
        assertEquals(1, texts().size());
        assertEquals("Wishing you a day full of joy and cake.", texts().get(0).getTexts());

        // the new text is selected: another quote, from another category, replaces it
        click(R.id.btnQoutes);
        RecyclerView categories = dialog.findViewById(R.id.rvWordingCategory);
        assertTrue(categories.findViewHolderForAdapterPosition(0).itemView.getWidth() > 0);
        // Picking category 2 swaps the wordings list, so wording 0 below comes from that category.
        clickItem(categories, 2);
        clickItem(wordings, 0);
        assertEquals(1, texts().size());
        assertEquals("Happy birthday, Mom!", texts().get(0).editText.getText().toString());
    }

    @Test
    public void panelFunctionsChangeTheTextAndAreUndone() {
        openEditor(0);
        TextLayer layer = addAndSelectText();
        editSelectedText("Happy birthday\nAnna");
        RecyclerView fonts = activity.findViewById(R.id.rvTextStyles);
        RecyclerView gradients = activity.findViewById(R.id.rvTextGradients);
        RecyclerView patterns = activity.findViewById(R.id.rvTextBgPatterns);
        // panel tab to open first (-1: none), the user's action, and false where the layer's own
        // drawing stays the same (a stroke colour without width, a move)
        Object[][] functions = {
                {-1, (Runnable) () -> click(R.id.ivAlignLeft)},
                {-1, (Runnable) () -> click(R.id.ivTextBold)},
                {-1, (Runnable) () -> click(R.id.ivTextItalic)},
                {-1, (Runnable) () -> click(R.id.ivTextUnderline)},
                {1, (Runnable) () -> clickItem(fonts, 1)},
                {2, (Runnable) () -> drag(R.id.csbTextColor, 0.3f)},
                {2, (Runnable) () -> drag(R.id.sbTextLatterSpace, 0.4f)},
                {2, (Runnable) () -> drag(R.id.sbTextLineSpace, 0.8f)},
                {3, (Runnable) () -> click(R.id.switchShadow)},
                {3, (Runnable) () -> drag(R.id.sbTextShadowRadious, 0.5f)},
                {3, (Runnable) () -> drag(R.id.sbXOffset, 0.9f)},
                {3, (Runnable) () -> drag(R.id.csbShadow, 0.5f)},
                {4, (Runnable) () -> click(R.id.switchShadow)},
                {4, (Runnable) () -> drag(R.id.sbTextShadowRadious, 0.8f)},
                {5, (Runnable) () -> clickItem(gradients, 1)},
                {5, (Runnable) () -> {
                    click(R.id.tvTextGradientCenter);
                    drag(R.id.csbTextGradient, 0.6f);
                }},
                {6, (Runnable) () -> drag(R.id.csbTextStroke, 0.5f), false},
                {6, (Runnable) () -> drag(R.id.sbTextStrokeWidth, 0.9f)},
                {7, (Runnable) () -> drag(R.id.sbTextOpacity, 0.3f)},
                {8, (Runnable) () -> drag(R.id.csbTextBackgroudColor, 0.6f)},
                {8, (Runnable) () -> drag(R.id.sbTextBackgroudOpacity, 0.5f)},
                {8, (Runnable) () -> clickItem(patterns, 0)},
                {0, (Runnable) () -> {
                    // Down and up on the move control with 100 ms between them; this changes the
                    // layer's position but not its pixels.
                    touch(activity.findViewById(R.id.ivRight), MotionEvent.ACTION_DOWN, 1);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    touch(activity.findViewById(R.id.ivRight), MotionEvent.ACTION_UP, 1);
                    idle();
                }, false},
        };
        // For each entry, the loop opens its tab, records the state and drawing, and runs the
        // action. It requires the state to change and, unless the entry has a third element, the
        // drawing too. Undo must then restore both exactly, and redo must bring back the changed
        // state. Changes build up across entries because redo leaves each one in place for the
        // next.
        for (int i = 0; i < functions.length; i++) {
            // Entries with -1 act on controls that are reachable without switching tabs.
            if ((int) functions[i][0] >= 0) {
                panelTab((int) functions[i][0]);
            }
            String before = state(layer);
            Bitmap drawnBefore = render(layer);
            ((Runnable) functions[i][1]).run();
            String after = state(layer);
            assertNotEquals("function " + i + " changes the text", before, after);
            // Fetched again because the action may have replaced the view under this id, and
            // rendering the old view would compare stale pixels.
            layer = (TextLayer) activity.findViewById(layer.getId());
            // Entries with a third element of false, namely a stroke colour with no width and the
            // move, are not required to change the drawing.
            if (functions[i].length == 2) {
                assertFalse("function " + i + " changes the drawing",
                        drawnBefore.sameAs(render(layer)));
            }
            shadowOf(activity).clickMenuItem(R.id.nav_undo);
            idle();
            assertEquals("function " + i + " is undone", before, state(layer));
            assertTrue("undone function " + i + " draws as before",
                    drawnBefore.sameAs(render(layer)));
            shadowOf(activity).clickMenuItem(R.id.nav_redo);
            idle();
            assertEquals("function " + i + " is redone", after, state(layer));
        }
        // Copy adds a second text, which undo takes away
        click(R.id.llTextCopy);
        assertEquals(2, texts().size());
        shadowOf(activity).clickMenuItem(R.id.nav_undo);
        idle();
        assertEquals(1, texts().size());
    }

    @Test
    public void savedCardReopensWithItsText() {
        openEditor(0);
        TextLayer layer = addAndSelectText();
        editSelectedText("See you at the party");
        click(R.id.ivTextBold);
        // Captured right after Bold and before saving, so the reopened layer's entity must
        // serialise to exactly this string.
        String saved = new Gson().toJson(layer.getTextArtEntity());
        shadowOf(activity).clickMenuItem(R.id.nav_save);
        idle();
        List<CardData> cards = CardManager.getInstance(activity).getCardList();
        // The newest card is the last one in the manager's list.
        int cardId = cards.get(cards.size() - 1).getCardId();
        // saved with the text panel open, the thumbnail still holds the whole card
        Bitmap thumb = cards.get(cards.size() - 1).getThumbBitmap(activity);
        ViewGroup.LayoutParams card = activity.findViewById(R.id.rl_edit_ruler).getLayoutParams();
        // The thumbnail must match the laid-out card size, which shows that the open text panel
        // did not shrink the saved image.
        assertEquals(card.width + "x" + card.height, thumb.getWidth() + "x" + thumb.getHeight());

        // Reopening by id replaces activity with a new editor that restores the stored card.
        openEditor(cardId);
        assertEquals(1, texts().size());
        TextLayer reopened = texts().get(0);
        assertEquals("See you at the party", reopened.editText.getText().toString());
        assertTrue(reopened.getTextArtEntity().isBold());
        // Compares the margin stored in the entity with the margin actually applied to the
        // restored view.
        assertEquals(layer.getTextArtEntity().getParams().leftMargin,
                ((ViewGroup.MarginLayoutParams) reopened.getLayoutParams()).leftMargin);
        assertEquals(saved, new Gson().toJson(reopened.getTextArtEntity()));
    }

    @Test
    public void selectingATextKeepsItsShadowAndRecordsNothing() {
        openEditor(0);
        TextLayer first = addAndSelectText();
        panelTab(3);
        // Fraction 1 starts the drag near the left edge and ends at the full width, setting the
        // largest offset before the shadow is switched on.
        drag(R.id.sbXOffset, 1f);
        click(R.id.switchShadow);
        String firstState = state(first);
        TextLayer second = addAndSelectText();
        String secondState = state(second);
        // Changing the second text's offset records an undo step for that text.
        drag(R.id.sbXOffset, 0f);

        // the switch and bars take the first text's values, and nothing is written back
        touch(first.editText, MotionEvent.ACTION_DOWN, 5);
        touch(first.editText, MotionEvent.ACTION_UP, 5);
        assertEquals(firstState, state(first));
        assertTrue(((androidx.appcompat.widget.SwitchCompat) activity.findViewById(
                R.id.switchShadow)).isChecked());
        // so undo takes back the second text's offset
        shadowOf(activity).clickMenuItem(R.id.nav_undo);
        idle();
        assertEquals(secondState, state(second));
        assertEquals(firstState, state(first));
    }

    @Test
    public void frozenTextIsNotMovedOrClosed() {
        openEditor(0);
        TextLayer layer = addAndSelectText();
        layer.setFreeze(true);
        int left = ((ViewGroup.MarginLayoutParams) layer.getLayoutParams()).leftMargin;
        touch(layer.editText, MotionEvent.ACTION_DOWN, 5);
        // A 55 px drag from x 5 to x 60, which a frozen layer must ignore.
        touch(layer.editText, MotionEvent.ACTION_MOVE, 60);
        touch(layer.editText, MotionEvent.ACTION_UP, 60);
        idle();
        assertEquals(left, ((ViewGroup.MarginLayoutParams) layer.getLayoutParams()).leftMargin);
        // The layer's last child is its close control; while the layer is frozen, clicking it
        // removes nothing.
        layer.getChildAt(layer.getChildCount() - 1).performClick();
        assertEquals(1, texts().size());

        layer.setFreeze(false);
        layer.getChildAt(layer.getChildCount() - 1).performClick();
        idle();
        // Once unfrozen, the same click removes the layer, and undo brings it back.
        assertEquals(0, texts().size());
        shadowOf(activity).clickMenuItem(R.id.nav_undo);
        idle();
        assertEquals(1, texts().size());
    }
}
