package info.soldevik.Driver;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

public final class AnnouncementsActivity extends BaseDriverActivity {
	private TextView textView;

	void showText(final String text) {
		// The text is treated as HTML. The LinkMovementMethod set in onCreate makes its links
		// clickable.
		textView.setText(Html.fromHtml(text));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because requesting a window feature afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.announcements);

		textView = (TextView) findViewById(R.id.AnnouncementsTV);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// This is set only after textView is bound. onDestroy clears it, so state holds no
		// destroyed activity.
		state.announcementsScreen = this; // регистрируемся

		showText(state.getAnnouncementText());
	}

	@Override
	protected void onDestroy() {
		state.announcementsScreen = null; // разрегистрируемся
		super.onDestroy();
	}
}
