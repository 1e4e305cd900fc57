package com.tencent.isux.psplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout the code inflates holds each view its classes look up, of the type they cast it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/** "layout id:Type ...": Type is in android.widget unless it names its package. */
	private static final String[] LOOKUPS = {
		"activity_splash linearlayout_global_layout:LinearLayout",
		"activity_beginners_guide imagebutton_about:ImageButton imagebutton_settings:ImageButton"
			+ " imagebutton_arraw_left:ImageButton imagebutton_arraw_right:ImageButton button_start_use:Button"
			+ " linearlayout_gradient:LinearLayout viewpager:components.CustomViewPager ll:LinearLayout",
		"activity_about button_return_back:Button button_return_back_virtual:ImageButton button_score:Button"
			+ " button_feedback:Button textview_copyright_isux:TextView textview_copyright_tencent:TextView"
			+ " framwlayout_about_us_logo:FrameLayout framelayout_about_us_logo_back_gradient:FrameLayout",
		"activity_settings scrollview_body:ScrollView button_return_back:Button button_return_back_virtual:ImageButton"
			+ " button_background_option_1:components.CustomButton button_background_option_2:components.CustomButton"
			+ " button_background_option_3:components.CustomButton button_background_option_4:components.CustomButton"
			+ " button_background_option_5:components.CustomButton button_background_option_6:components.CustomButton"
			+ " slipbutton_auto_refresh_switch:components.SlipButton"
			+ " slipbutton_screen_auto_adaptation_switch:components.SlipButton"
			+ " slipbutton_high_speed_preview_switch:components.SlipButton",
		"activity_new_connection button_return_available_connections:Button"
			+ " button_return_available_connections_virtual:ImageButton button_new_connection_sure_and_commit:Button"
			+ " button_new_connection_sure_and_commit_virtual:ImageButton"
			+ " autocomplete_textview_serverName_Or_IpAddress:AutoCompleteTextView edittext_serverPassword:EditText"
			+ " imagebutton_autocomplete_textview_edit_cancel:ImageButton imagebutton_edittext_edit_cancel:ImageButton",
		"activity_update_connection button_return_available_connections:Button"
			+ " button_return_available_connections_virtual:ImageButton button_new_connection_sure_and_commit:Button"
			+ " button_new_connection_sure_and_commit_virtual:ImageButton textview_serverName_Or_IpAddress:TextView"
			+ " edittext_serverPassword:EditText imagebutton_edittext_edit_cancel:ImageButton",
		"activity_history_record framelayout_global:FrameLayout framelayout_top_bar:FrameLayout"
			+ " deleteButton:ImageButton backButton:ImageButton fileNameTextView:TextView"
			+ " linearlayout_dots_container:LinearLayout horizontalScrollView:HorizontalScrollView"
			+ " linearlayout_horizontalScrollView_content:LinearLayout linearlayout_endScrollview:LinearLayout"
			+ " viewpager_history_snapshot:android.support.v4.view.ViewPager",
		"activity_preview linearlayout_preview_bg:LinearLayout imagebutton_disconnect:ImageButton"
			+ " imagebutton_refresh:ImageButton imagebutton_realsize:ImageButton imagebutton_fullscreen:ImageButton"
			+ " imagebutton_capture:ImageButton imagebutton_history:ImageButton imagebutton_more:ImageButton"
			+ " imagebutton_realsize_pushed:ImageButton imagebutton_fullscreen_pushed:ImageButton"
			+ " imagebutton_capture_pushed:ImageButton imagebutton_history_pushed:ImageButton"
			+ " imagebutton_more_pushed:ImageButton imagebutton_wechat:ImageButton imagebutton_email:ImageButton"
			+ " imagebutton_settings:ImageButton imagebutton_wechat_virtual:ImageButton"
			+ " imagebutton_email_virtual:ImageButton imagebutton_settings_virtual:ImageButton"
			+ " textview_realsize:TextView textview_fullscreen:TextView textview_capture:TextView"
			+ " textview_history:TextView textview_more:TextView textview_wechat:TextView textview_email:TextView"
			+ " textview_settings:TextView linearlayout_menu_global:LinearLayout"
			+ " linearlayout_disconnect_refresh_icons:LinearLayout"
			+ " linearlayout_primary_menu_text_and_submenu:LinearLayout"
			+ " linearlayout_menu_global_pushed:LinearLayout linearlayout_screensplash:LinearLayout",
		"listview_item textview_serverName_or_IpAddress:TextView textview_connectedOrNot:TextView"
			+ " textview_lastConnectedTime:TextView imagebutton_icon_connect_success:ImageButton"
			+ " progress_view:components.ProgressView button_icon_del_connection:Button",
		"custom_dialog textview_title:TextView linearlayout_two_buttons:LinearLayout"
			+ " framelayout_one_button:FrameLayout button_positive:Button button_negative:Button button_public:Button"
			+ " textview_message:TextView linearlayout_content:LinearLayout",
		"message_tips_dialog imageview_message_tips_ok:ImageView imageview_message_tips_error:ImageView"
			+ " textview_message:TextView",
		"refresh_tips_dialog progressView_refreshSpinner:components.ProgressView",
	};

	@Test
	public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				android.R.style.Theme_Black_NoTitleBar);
		String pkg = context.getPackageName();
		for (String line : LOOKUPS) {
			String[] parts = line.split(" ");
			View root = LayoutInflater.from(context).inflate(
					context.getResources().getIdentifier(parts[0], "layout", pkg), null);
			for (int i = 1; i < parts.length; i++) {
				String[] view = parts[i].split(":");
				String type = view[1].startsWith("components.") ? pkg + "." + view[1]
						: view[1].contains(".") ? view[1] : "android.widget." + view[1];
				View found = root.findViewById(context.getResources().getIdentifier(view[0], "id", pkg));
				assertTrue(parts[0] + "/" + view[0] + " as " + type, Class.forName(type).isInstance(found));
			}
			if (parts[0].equals("activity_beginners_guide")) {
				// One dot per guide page.
				ViewGroup dots = (ViewGroup) root.findViewById(R.id.ll);
				assertEquals(5, dots.getChildCount());
				for (int i = 0; i < 5; i++) {
					assertTrue(dots.getChildAt(i) instanceof ImageView);
				}
			}
		}
		// ProgressView reads its attributes by these numbers.
		assertArrayEquals(StyleableAttributes.ProgressView, R.styleable.ProgressView);
	}
}
