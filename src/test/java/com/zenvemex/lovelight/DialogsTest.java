/*
 * Drives the DialogUtils dialogs and EditInfoCheckView under Robolectric, checking the text,
 * visibility and colours they show and what their listeners receive. Each test builds dialogs on
 * the activity made in setUp, reads them back through view ids, clicks them, and compares what the
 * shared listener left in heard. Because that listener also records whether the dialog was still
 * showing, the tests can tell whether a dialog closes before or after its callback. The timed
 * tests advance the clock through TestApp to see dialogs close themselves, and the last two build
 * the edit field from a hand-made attribute set to check its validity rules.
 */
package com.zenvemex.lovelight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravik.libs.imp.OnListDialogClickListener;
import com.dorravik.libs.imp.OnOptionDialogClickListener;
import com.dorravik.libs.imp.OnOptionEditDialogClickListener;
import com.dorravik.libs.utils.ActivityUtils;
import com.dorravik.libs.utils.DialogUtils;
import com.zenvemex.lovelight.view.EditInfoCheckView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DialogUtils' dialogs and the edit field. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Reassigned by setUp before every test, so each test's dialogs sit on their own
	 * EmptyActivity.
	 */
	private Activity activity;
	/** What the listeners were told: the view, the dialog's showing state then, and any text. */
	private final List<Object> heard = new ArrayList<Object>();

	/**
	 * Used as both sure and cancel listener in the option tests; a recorded pair such as
	 * [sureView, false] means the dialog was already dismissed when the click reached the
	 * listener, and [view, true] means it ran before the dismiss.
	 */
	private final OnOptionDialogClickListener listener = new OnOptionDialogClickListener() {
		@Override
		public void onClick(Dialog dlg, View view) {
			heard.add(view);
			heard.add(dlg.isShowing());
		}
	};

	@Before
	public void setUp() {
		// Empties ActivityUtils' alive list first, because the global-alert test expects null once
		// this test's activity is removed, which only holds if no activity from an earlier test is
		// left in the list.
		for (Activity alive : ActivityUtils.getInstance().getAliveActivity()) {
			ActivityUtils.getInstance().removeActivity(alive);
		}
		activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
	}

	/**
	 * For the show methods that return nothing: after TestApp.idle() it takes the dialog
	 * Robolectric last recorded as shown.
	 */
	private static Dialog shown() {
		TestApp.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static View view(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void optionDialogsShowTheirTextAndCallTheirListenersAsWritten() {
		// The help dialog fills the hint with its fixed title and the message view with the text;
		// its sure click reaches the listener after the dismiss, so false is recorded.
		DialogUtils.showHelpOptionDialog(activity, "How to", listener, listener, true);
		Dialog help = shown();
		assertEquals("帮助", text(help, R.id.tv_hint));
		assertEquals("How to", text(help, R.id.tv_dialog_msg));
		view(help, R.id.tv_dialog_sure).performClick();
		assertEquals(Arrays.<Object>asList(view(help, R.id.tv_dialog_sure), false), heard);
		assertFalse(help.isShowing());

		heard.clear();
		DialogUtils.showOptionDialog(activity, "Sure?", listener, listener, true);
		Dialog option = shown();
		// The plain option dialog keeps the hint text from its layout, and its cancel also
		// dismisses before calling the listener.
		assertEquals("the layout's hint", "Tip", text(option, R.id.tv_hint));
		view(option, R.id.tv_dialog_cancel).performClick();
		assertEquals("dismissed before the listener", Arrays.<Object>asList(view(option, R.id.tv_dialog_cancel), false), heard);

		heard.clear();
		// The no-content variant returns its dialog and shows the message in the hint view; here
		// the listener runs while the dialog still shows (true), and the dialog is closed
		// afterwards.
		Dialog noContent = DialogUtils.showOptionDialogNoContent(activity, "Delete?", listener, listener, true);
		assertEquals("Delete?", text(noContent, R.id.tv_hint));
		view(noContent, R.id.tv_dialog_sure).performClick();
		assertEquals("the listener before dismiss", Arrays.<Object>asList(view(noContent, R.id.tv_dialog_sure), true), heard);
		assertFalse(noContent.isShowing());

		// In this styled call the hint view ends up GONE, the two strings label cancel and sure in
		// that order, and R.color.red becomes the sure text colour.
		Dialog styled = DialogUtils.showOptionDialog(activity, "Go?", listener, listener, true, false, "No", "Yes",
				R.color.line, R.color.red);
		assertEquals(View.GONE, view(styled, R.id.tv_hint).getVisibility());
		assertEquals("Yes", text(styled, R.id.tv_dialog_sure));
		assertEquals("No", text(styled, R.id.tv_dialog_cancel));
		assertEquals(activity.getResources().getColor(R.color.red),
				((TextView) view(styled, R.id.tv_dialog_sure)).getCurrentTextColor());
	}

	@Test
	public void withoutSureOnlyTheSureButtonShows() {
		// With the last flag false only sure remains: the cancel button and the divider view are
		// GONE, and sure takes the shape_tv_dialog_left_right background; null listeners are fine
		// because nothing is clicked.
		DialogUtils.showHelpOptionDialog(activity, "Help", null, null, false);
		Dialog help = shown();
		assertEquals(View.GONE, view(help, R.id.tv_dialog_cancel).getVisibility());
		assertEquals(View.GONE, view(help, R.id.view).getVisibility());
		assertEquals(R.drawable.shape_tv_dialog_left_right,
				shadowOf(view(help, R.id.tv_dialog_sure).getBackground()).getCreatedFromResId());
		DialogUtils.showOptionDialog(activity, "Note", null, null, false);
		assertEquals(View.GONE, view(shown(), R.id.tv_dialog_cancel).getVisibility());
	}

	@Test
	public void timedDialogsCloseThemselvesAfterThreeSeconds() {
		DialogUtils.showInfoDialog(activity, R.string.saved);
		Dialog info = shown();
		assertEquals("Saved", text(info, R.id.tv_hint));
		// Still showing at 2900 ms and gone after 200 ms more (3100 in total), which pins the
		// self-close between those two times.
		TestApp.idleFor(2900);
		assertTrue(info.isShowing());
		TestApp.idleFor(200);
		assertFalse(info.isShowing());

		// Without a cancel listener the timed no-content dialog closes itself after the same
		// interval.
		DialogUtils.showOptionDialogNoContentWithLimitTime(activity, "Wait", null, null, true);
		Dialog plain = shown();
		TestApp.idleFor(3100);
		assertFalse(plain.isShowing());

		// With a cancel listener, the timeout instead calls it with a null view while the dialog
		// still shows, and the dialog is still up afterwards.
		DialogUtils.showOptionDialogNoContentWithLimitTime(activity, "Wait", null, listener, true);
		Dialog withCancel = shown();
		TestApp.idleFor(3100);
		assertEquals("the cancel listener hears the timeout with no view", Arrays.<Object>asList(null, true), heard);
		assertTrue("and closes it itself", withCancel.isShowing());
	}

	@Test
	public void listDialogsMarkTheSelectionAndAnswerTheTappedRow() {
		final List<Object> picked = new ArrayList<Object>();
		OnListDialogClickListener onPick = new OnListDialogClickListener() {
			@Override
			public void onClick(int position, String name) {
				picked.add(position);
				picked.add(name);
			}
		};
		List<String> items = Arrays.asList("A", "B", "C");
		Dialog plain = DialogUtils.showListDialog(activity, "Pick", items, onPick);
		assertEquals("Pick", text(plain, R.id.tvTitle));
		// Without a selection argument no row is drawn as selected.
		assertEquals(-1, selectedRow(plain));
		ListView list = (ListView) view(plain, R.id.lvList);
		// Clicking position 1 hands the listener (1, "B") and closes the dialog.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(Arrays.<Object>asList(1, "B"), picked);
		assertFalse(plain.isShowing());

		// The overloads accept either an index or a name to match: index 2 marks "C", name "B"
		// marks row 1, and an unknown name marks none.
		assertEquals(2, selectedRow(DialogUtils.showListDialog(activity, "Pick", items, 2, onPick)));
		assertEquals(1, selectedRow(DialogUtils.showListDialog(activity, "Pick", items, "B", onPick)));
		assertEquals("no match selects nothing", -1,
				selectedRow(DialogUtils.showListDialog(activity, "Pick", items, "Z", onPick)));
	}

	/** The row drawn with the select colour and icon, or -1. */
	private int selectedRow(Dialog dialog) {
		ListView list = (ListView) view(dialog, R.id.lvList);
		int selected = -1;
		// Each row is built afresh through the adapter; a row counts as selected when its select
		// icon is VISIBLE, and such a row must also draw its name in dialog_select_list_color. If
		// several were marked, the last one would be returned.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.ivSelectIcon).getVisibility() == View.VISIBLE) {
				assertEquals(activity.getResources().getColor(R.color.dialog_select_list_color),
						((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor());
				selected = i;
			}
		}
		return selected;
	}

	@Test
	public void editDialogsHandTheTypedTextOn() {
		OnOptionEditDialogClickListener onText = new OnOptionEditDialogClickListener() {
			@Override
			public void onClick(Dialog dlg, View view, String content) {
				heard.add(content);
			}
		};
		// The hint goes onto the edit field, and sure hands the field's current text to the
		// listener and closes the dialog.
		Dialog edit = DialogUtils.showEditDialog(activity, "Name", "type here", onText);
		assertEquals("type here", ((EditText) view(edit, R.id.edtText)).getHint().toString());
		((EditText) view(edit, R.id.edtText)).setText("Lamp");
		view(edit, R.id.tv_dialog_sure).performClick();
		assertEquals(Arrays.<Object>asList("Lamp"), heard);
		assertFalse(edit.isShowing());

		heard.clear();
		// Given the Application rather than an activity, this overload still shows a dialog; its
		// cancel goes to the option listener, which runs before the dismiss, so true is recorded.
		Dialog global = DialogUtils.showEditDialog(activity.getApplication(), "Rename", "", onText, listener);
		assertTrue(global.isShowing());
		view(global, R.id.tv_dialog_cancel).performClick();
		assertEquals(Arrays.<Object>asList(view(global, R.id.tv_dialog_cancel), true), heard);
		assertFalse(global.isShowing());
	}

	@Test
	public void globalAlertShowsOnTheCurrentActivityOnlyWhileOneIsAlive() {
		// With the Application as context the alert still shows, with its fixed warning title; in
		// this call cancel is GONE and the back key leaves it open, so only sure closes it.
		Dialog alert = DialogUtils.showGlobalAlertDialog(activity.getApplication(), "Lost", listener, listener,
				false, true, "No", "OK", R.color.line, R.color.red);
		assertTrue(alert.isShowing());
		assertEquals("警  告", text(alert, R.id.tv_hint));
		assertEquals(View.GONE, view(alert, R.id.tv_dialog_cancel).getVisibility());
		alert.onBackPressed();
		assertTrue("not cancelable", alert.isShowing());
		view(alert, R.id.tv_dialog_sure).performClick();
		assertFalse(alert.isShowing());

		// Once no alive activity is left, the same call returns null instead of a dialog.
		ActivityUtils.getInstance().removeActivity(activity);
		assertNull(DialogUtils.showGlobalAlertDialog(activity.getApplication(), "Lost", null, null, true, true, "No",
				"OK", R.color.line, R.color.red));
	}

	/**
	 * Builds the view from attributes as inflation would: title, hint, unit, input type value 1
	 * (which the test expects to give TYPE_CLASS_NUMBER) and a hidden bottom line.
	 */
	private EditInfoCheckView field(String title) {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.edit_title_text, title)
				.addAttribute(R.attr.edit_hint, "in metres")
				.addAttribute(R.attr.edit_unit, "m")
				.addAttribute(R.attr.edit_input_type, "1")
				.addAttribute(R.attr.edit_show_line, "false")
				.build();
		return new EditInfoCheckView(activity, attrs);
	}

	/**
	 * Resource id of the drawable the result icon was created from.
	 */
	private static int icon(EditInfoCheckView view) {
		return shadowOf(((ImageView) view.findViewById(R.id.ivResult)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void editFieldShowsItsAttributesAndChecksWhatIsTyped() {
		EditInfoCheckView field = field("Height*");
		// A trailing * makes the title a Spanned with one red span starting at the star, index 6
		// in "Height*", and such a field shows its result icon.
		Spanned title = (Spanned) ((TextView) field.findViewById(R.id.tvTitle)).getText();
		ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(6, title.getSpanStart(spans[0]));
		assertEquals(activity.getResources().getColor(R.color.red), spans[0].getForegroundColor());
		assertEquals(View.VISIBLE, field.findViewById(R.id.ivResult).getVisibility());
		assertEquals("m", ((TextView) field.findViewById(R.id.tvUnit)).getText().toString());
		EditText edit = (EditText) field.findViewById(R.id.edtText);
		assertEquals("in metres", edit.getHint().toString());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		assertEquals(View.GONE, field.findViewById(R.id.vLine).getVisibility());

		// Without a watcher, non-empty text is valid with ic_right_green, and clearing it makes
		// the field invalid with ic_ts.
		edit.setText("12");
		assertTrue(field.isValidData());
		assertEquals(R.mipmap.ic_right_green, icon(field));
		edit.setText("");
		assertFalse(field.isValidData());
		assertEquals(R.mipmap.ic_ts, icon(field));
	}

	@Test
	public void registeredWatcherDecidesAndAnUnmarkedTitleIsAlwaysValid() {
		EditInfoCheckView field = field("Height*");
		// A registered watcher's answer becomes the validity, so under this length rule "12" fails
		// and "123" passes.
		field.registerListerner(new EditInfoCheckView.ClassOfEditWatcher() {
			@Override
			public boolean onTextChanged(View view, CharSequence s, int start, int before, int count) {
				return s.length() >= 3;
			}
		});
		field.setText("12");
		assertFalse(field.isValidData());
		field.setText("123");
		assertTrue(field.isValidData());
		assertEquals("123", field.getText());

		// A title with no star leaves the icon INVISIBLE, and the field counts as valid even with
		// nothing typed.
		EditInfoCheckView plain = field("Note");
		assertEquals(View.INVISIBLE, plain.findViewById(R.id.ivResult).getVisibility());
		assertTrue(plain.isValidData());
	}
}
