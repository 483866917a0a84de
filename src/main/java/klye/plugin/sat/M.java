/*
 * A single-screen text editor whose text, background colour and text size are saved to the
 * activity's private preferences on pause and restored on resume. A seek bar sets the text size,
 * and a row of coloured views sets the background colour. The text can be shared as plain text or
 * as a PNG image of the editor, copied, pasted or searched. Every edit is mirrored into a second
 * text view. Static helpers build view intents, toasts and a single replaceable notification for
 * error reports.
 */
package klye.plugin.sat;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

public class M extends Activity implements TextWatcher {
	/**
	 * Set to the most recently created instance in onCreate; err reads its application context, so
	 * err needs onCreate to have run first.
	 */
	static M i;
	EditText e;
	private AdView adView;
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	adView.resume();
    	// Restores only when the editor is empty, so text still in the view after a pause is not
    	// overwritten by the saved copy.
    	if (e.length()==0){
    		SharedPreferences sp = getPreferences(MODE_PRIVATE);
    		String s = sp.getString("text", null);
    		if(s!=null){
    			int l = s.length();
    			e.setText(s);
    			// Puts the cursor at the end of the restored text.
    			e.setSelection(l, l);
    		}
    		co = sp.getInt("co", co);
    		textSize = sp.getInt("sz", textSize);
    		// Maps progress 0..100 to sizes 5..85 with integer division; the default 15 gives
    		// 5+1200/100 = 17.
    		e.setTextSize(5+textSize*80/100);
    		// setProgress also fires onProgressChanged, which writes the same textSize back and
    		// sets the same size.
    		sz.setProgress(textSize);
    		applyColor();
    	}
    }
	private void applyColor() {
		e.setBackgroundColor(co);
	}
	@Override
	protected void onPause() {
    	super.onPause();
    	adView.pause();
		SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
		ed.putInt("co", co);
		ed.putInt("sz", textSize);
		ed.putString("text", e.getText().toString());
		// commit writes synchronously, so the values are stored before the pause completes.
		ed.commit();
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
	/**
	 * NEW_TASK lets the intent be started from a non-activity context, such as the notification's
	 * PendingIntent.
	 */
	public static Intent wp(String s){
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(s));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	public static Intent homePage(){
		return wp("http://www.app-home.example/1/1.html");
	}
	public void ActionShare() {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,e.getText().toString());
        startActivity(Intent.createChooser(intent, "Share"));
	}
	private void ActionSearch() {
        Intent intent = new Intent(Intent.ACTION_SEARCH, null);
        intent.putExtra(SearchManager.QUERY,e.getText().toString());
        startActivity(Intent.createChooser(intent, "Search"));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		try{
			// An exception thrown by any action is printed, and the call then falls through to the
			// superclass.
			switch(mi.getItemId()){
			case R.id.sai:
				shareTextImage();
				return true;
			case R.id.sat:
				ActionShare();
				return true;
			case R.id.cp:
				copy();
				return true;
			case R.id.paste:
				paste();
				return true;
			case R.id.delete:
				e.getText().clear();
				return true;
			case R.id.search:
				ActionSearch();
				return true;
			case R.id.web:
				startActivity(homePage());
				return true;
			default:
				break;
			}
		}catch(Throwable x){x.printStackTrace();}
		return super.onOptionsItemSelected(mi);
	}
	private void shareTextImage() {
		try{
			File root = getCacheDir();//NOT world readable!
			File file = new File(root, "txt.png");
			file.setReadable(true, false);//readable by other apps
			
			// Renders the editor at its current on-screen size; a zero width or height makes
			// createBitmap throw, which the catch below swallows.
			Bitmap bmp = Bitmap.createBitmap(e.getWidth(), e.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
		    e.draw(c);
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect; each call overwrites the
			// same file.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.flush();
	        out.close();
	        
			// The shared URI names the same "txt.png" under this package's content authority
			// rather than pointing to the file path.
			Uri uri = Uri.parse("content://klye.plugin.sat/txt.png");
			Intent share = new Intent(Intent.ACTION_SEND);
		    share.setType("image/*");
		    share.putExtra(Intent.EXTRA_STREAM, uri);
		    startActivity(Intent.createChooser(share, getString(R.string.sai)));
		}catch(Throwable ex){ex.printStackTrace();}
	}
	private void paste() {
		ClipboardManager cm =(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		String s = cm.getText().toString();
		e.setText(s);
	}
	private void copy() {
		ClipboardManager cm =(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(e.getText().toString());
	}
	/**
	 * Background colours in ARGB; child i of the button row gets cs[i].
	 */
	int[]cs={0xffffffff,0xffffe0ef,0xffffeedd,0xffffffdd,0xffddffee,0xffddefff,0xffefdfff};
	/**
	 * Seek bar progress (0..100), not a size in sp; see the mapping in onProgressChanged.
	 */
	private int textSize=15;
	private TextView T2;
	/**
	 * Current editor background colour, cs[2] until preferences or a colour click change it.
	 */
	private int co=cs[2];

	private SeekBar sz;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	i = this;
    	// The theme is set before super.onCreate and setContentView so the inflated views pick it
    	// up.
    	setTheme(android.R.style.Theme_Holo_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m);
		SeekBar.OnSeekBarChangeListener sbcl = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(
					SeekBar seekBar, int progress, boolean fromUser) {
				textSize = progress;
				e.setTextSize(5+textSize*80/100);
			}
		};
		T2 = findViewById(R.id.T2);
		e=findViewById(R.id.T1);
		e.addTextChangedListener(this);
		e.setGravity(Gravity.TOP);
		e.setTypeface(Typeface.createFromAsset(getAssets(), "1.ttf"));
		
		sz=findViewById(R.id.sz);
		sz.setOnSeekBarChangeListener(sbcl);
		sz.setMax(100);
		LinearLayout bp = findViewById(R.id.bp);
		int n=bp.getChildCount();
		// This local i shadows the static instance field inside the loop.
		for(int i=0;i<n;i++){
			socl(bp.getChildAt(i),cs[i]);
		}
		final DisplayMetrics dm=getResources().getDisplayMetrics();
		{
			int m=Math.min(dm.widthPixels, dm.heightPixels);
			// The colour row is one seventh of the shorter screen side; for example, 1080x1920
			// gives 1080/7 = 154 pixels.
			bp.getLayoutParams().height=m/7;
		}
		{
			// Create the adView
		    adView = new AdView(this);
		    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    adView.setAdSize(AdSize.SMART_BANNER);
		    RelativeLayout layout = findViewById(R.id.m);
		    // Add the adView to it
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		    // The banner joins the root layout with default rules, so its placement comes from the
		    // layout's defaults.
		    layout.addView(adView, params);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);

		}
		try {
			// Only probes whether the package is installed; if it is missing, T2 shows a hint, and
			// the next text change replaces it.
			this.createPackageContext("kl.ime.oh" , 0);
		} catch (PackageManager.NameNotFoundException e) {
			T2.setText("Please install Multiling O Keyboard");
		}
    }
	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int n) {
		// Mirrors the editor text into T2; onCreate registers this activity as T1's TextWatcher.
		T2.setText(s);
	}
	private void socl(View b,final int co){
		b.setOnClickListener(colorClickListener);
		b.setBackgroundColor(co);
		// the color is kept on the view so the click listener can read it back
		b.setDrawingCacheBackgroundColor(co);
	}
	private View.OnClickListener colorClickListener = 
	new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Reads back the colour that socl stored on the clicked view.
			M.this.co=v.getDrawingCacheBackgroundColor();
			applyColor();
		}
	};

	public static void err(Throwable e){
		String stacktrace = Log.getStackTraceString(e);
		String v="";
		e.printStackTrace();
		// The report body holds three questions, then the package name, OS release, model,
		// manufacturer, build ID, an empty line from v, and the stack trace.
		String s=
		new StringBuilder()
				.append("1. What did you do when the error occurred?\n[...]\n\n")
				.append("2. Can the error be reproduced, or was is a one-time occurrence?\n[...]\n\n")
				.append("3. How seriuos is this bug?\n[Very seriuos / Not serious, I can still use it]\n")
				.append("-------\n\n\n\n")
				.append(i.getApplicationContext().getPackageName()).append("\n")
				.append(Build.VERSION.RELEASE).append("\n")
				.append(Build.MODEL).append("\n")
				.append(Build.MANUFACTURER).append("\n")
				.append(Build.ID).append("\n")
				.append(v).append("\n")
				.append(stacktrace).toString();
		// Tapping the notification opens a mail draft with the exception message as its subject
		// and the report as its body.
		noti(i,"Error! Please let the developer know about this issue. msg="+e.getMessage(),
		em(e.getMessage(),s),
		true);
	}
	public static Intent em(String subject,String body){
		return wp(
		"mailto:developer@mail.example"
		+"?subject=[OKeyboard Bug] "+Uri.encode(subject,null)+"&body="+Uri.encode(body,null)
		);
	}
	static void noti(Context c, String x, Intent i, boolean showMsg) {
		try{
		// If posting the notification fails, the toast is still shown, whether or not showMsg is
		// set.
		noti1(c,x,i);
		if(showMsg)msg(c,x);
		}catch(Throwable e){
			msg(c,x);
		}
	}
	public static void msg(Context c,int r) {
		Toast.makeText(c, r, Toast.LENGTH_SHORT).show();
	}
	public static void msg(Context c,String x) {
		Toast.makeText(c, x, Toast.LENGTH_SHORT).show();
	}
	private static void noti1(Context c,CharSequence text,Intent i) {
		NotificationManager m=(NotificationManager)
		c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null text cancels the notification; otherwise it is posted under the fixed id 1, so each
		// new one replaces the previous one.
		if(text==null)m.cancel(1);
		else{
		CharSequence tickerText = text;
		int icon = R.drawable.icon;
		CharSequence contentTitle = c.getString(R.string.app_name);
		CharSequence contentText = text;
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
		Context context=c.getApplicationContext();  
		// Request code 0 and flags 0; the content intent carries the supplied intent.
		PendingIntent contentIntent = PendingIntent.getActivity(c, 0, i, 0);
		// The notification dismisses itself when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		m.notify(1, notification);
		}
	}
}
