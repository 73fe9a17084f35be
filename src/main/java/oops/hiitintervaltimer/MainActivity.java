/*
 * Runs the main settings screen of an interval timer. It shows the prep, work, rest, round-count
 * and cooldown values with their total, lets the user change each one through wheel dialogs, saves
 * named presets, and opens the load and play screens. The current values live in the cur* fields
 * and in the "SaveSate" shared preferences. onResume calls showSetting to read them back and
 * redraw the screen. Each dialog's OK button sets a field and then calls saveAndShowSetting, which
 * persists and redraws. Presets are appended as JSON text to JSONTOTAL and counted in
 * currentDBCount, and saveDB persists both.
 */
package oops.hiitintervaltimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * These hold the most recently opened time, round and save dialogs. Each call to open a dialog
	 * replaces its field, and that dialog's OK and cancel listeners dismiss it through the field.
	 */
	Dialog dialog;
	Dialog dialog2;
	Dialog dialog3;
	
	/**
	 * Upper limit on stored presets. The save dialog refuses to save once currentDBCount reaches
	 * exactly this value.
	 */
	final private int MaxDBCount = 10;
	/**
	 * Number of presets held in JSONTOTAL. showSetting loads it from preferences and each
	 * successful save increments it.
	 */
	private int currentDBCount;
	/**
	 * JSONTOTAL holds the saved preset objects joined by commas, or "" when none exist. saveTitle
	 * mirrors the save dialog's text field.
	 */
	private String JSONTOTAL, saveTitle;
	private JSONObject makeJSON;
	private EditText titleEditText;
	private TextView prepprint, workprint, restprint, roundprint, coolprint, totalprint; //print
	private TextView prepval, workval, restval, roundval, coolval, totalval; //values
	private ImageView roundmodify, prepmodify, workmodify, restmodify, coolmodify; //modify buttons
	/**
	 * All durations are in milliseconds. milliseconds is the pending selection of the open time
	 * dialog and is copied into a cur* field only when OK is pressed.
	 */
	private long curprep, curwork, currest, curcooldown, curtotaltime, milliseconds;
	/**
	 * tempCurRound is the pending round-wheel selection, copied into curround only on OK.
	 */
	private int curround, tempCurRound;
	private TextView dialogTitle, dialogTitle2, dialogTitle3, dmin, dsec;
    private Button okButton, cancelButton, okButton2, cancelButton2, okButton3, cancelButton3;
    private ImageView loadButton, saveButton, goButton;

    /**
     * Screen height in pixels, recorded once in setInitAndButtonListener and used to size text on
     * this screen and in all three dialogs.
     */
    private int screenHeight;
    private boolean timeChanged = false;
    /**
     * True while a minutes or seconds wheel is scrolling. The scroll listener sets it and clears
     * it when scrolling stops.
     */
    private boolean timeScrolled = false;
    private boolean timeChanged2 = false;
    /**
     * Counterpart of timeScrolled for the round wheel in modifyRoundDialog.
     */
    private boolean timeScrolled2 = false;
    
    private AdView adView;

    /**
     * Loads an ad into the layout's adView and keeps the reference, so that onPause, onResume and
     * onDestroy can forward lifecycle calls to it.
     */
    void comeOnAdmob(){
    	 // Find the adView
		adView = (AdView)findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	setContentView(R.layout.activity_main);
	 	// Keeps the display awake for as long as this activity's window is shown.
	 	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //keepscreen on
	    
	 	// This must run before onResume, because showSetting writes into the TextViews that are
	 	// looked up here.
	 	setInitAndButtonListener();
	
	    // share button
	    ImageView img = (ImageView) findViewById(R.id.imageView1);
	    img.setImageResource(R.drawable.shareimage);
	    img.setOnClickListener(new View.OnClickListener() {
	     @Override
	        public void onClick(View v) {
	         // Builds a plain-text share message: a subject plus a store link made from this app's
	         // package name, offered through a chooser.
	         Intent msg = new Intent(Intent.ACTION_SEND);
	         msg.addCategory(Intent.CATEGORY_DEFAULT);
	                    msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharesubject));
	                    msg.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharecheckout) + "\n" +
	                     "http://play.google.com/store/apps/details?id=" +
	                     getApplicationContext().getPackageName());
	                    msg.setType("text/plain");
	         startActivity(Intent.createChooser(msg, getString(R.string.sharetitle)));
	        }
	    });
	    
	    //rate button
	    ImageView img2 = (ImageView) findViewById(R.id.imageView2);
	    img2.setImageResource(R.drawable.rateimage);
	    img2.setOnClickListener(new View.OnClickListener() {
	     @Override
	        public void onClick(View v) {
	         // startActivity throws ActivityNotFoundException when no installed app handles the
	         // market scheme. The catch turns that into a toast instead of a crash.
	         try
	         {
	          Intent rateme = new Intent(Intent.ACTION_VIEW);
	          rateme.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
	          startActivity(rateme);
	         }
	         catch(Exception e)
	         {
	          Context context = getApplicationContext();
	          int duration = Toast.LENGTH_LONG;
	          Toast toast = Toast.makeText(context, getString(R.string.nolink), duration);
	          toast.show();
	         }
	        }
	    });
	    
	 // info button
	    final String[] items = {"Privacy Policy"};
	    // Adapter for the one-item info list. It uses the list_row layout and a view holder so
	    // that a recycled row is not searched again.
	    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), 
	                  R.layout.list_row, items) 
	    {
	        // The holder field is reassigned on every getView call, so it only ever refers to the
	        // row currently being bound.
	        ViewHolder holder;
	        class ViewHolder 
	        {
	            TextView title;
	        }
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	             LayoutInflater mInflater = (LayoutInflater)
	             		getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             // Inflates and tags a new row only when no recycled view is passed in. Otherwise
	             // it reuses the holder stored in the view's tag.
	             if (convertView == null) 
	             {
	                 convertView = mInflater.inflate(R.layout.list_row, null);
	                 holder = new ViewHolder();
	                 holder.title = (TextView)convertView.findViewById(R.id.title);
	                 convertView.setTag(holder);
	             }
	             else
	                 holder = (ViewHolder)convertView.getTag();
	             holder.title.setText(items[position]);
	             return convertView;
	        }
	    };
	        
	    ImageView threedotbutton = (ImageView) findViewById(R.id.threedotbutton);
	    threedotbutton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Creating alert Dialog with the info list
	            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	            // The list has a single entry, so any tap opens the privacy policy page in a
	            // viewer app and closes the list. The item index is not checked.
	            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	            	public void onClick(DialogInterface dialog, int item) {
	                         String url = "https://docs.example/privacy-policy";
	                         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                         startActivity(intent);
	                    dialog.dismiss();
	                }
	            });
	            AlertDialog alert = builder.create();
	            Window window = alert.getWindow();
	            window.setGravity(Gravity.CENTER);
	            // Tapping outside the centred list closes it without opening anything.
	            alert.setCanceledOnTouchOutside (true);
	            alert.show();
	        }
	     });
	    
	    comeOnAdmob();
	}

	/**
	 * Scales the labels and values to the screen height and wires the five edit buttons plus the
	 * load, go and save buttons.
	 */
	public void setInitAndButtonListener() {
		// get percent screen height
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
    	screenHeight = dm.heightPixels;
    	
    	// With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so Stprint is 12.5% of
    	// the screen height in pixels. For a 1920 px screen that gives 240, so labels get 60 px,
    	// values 72 px and the total 84 px.
    	float Stprint = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenHeight * 0.125f, getResources().getDisplayMetrics());
    	float SprintTemp = Stprint * 0.25f;
    	float Svalue = Stprint * 0.3f;
    	float Stotalvalue = Stprint * 0.35f;
    	
		prepprint = (TextView) findViewById(R.id.prepprint);
		prepprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, SprintTemp);
		workprint = (TextView) findViewById(R.id.workprint);
		workprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, SprintTemp);
		restprint = (TextView) findViewById(R.id.restprint);
		restprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, SprintTemp);
		roundprint = (TextView) findViewById(R.id.roundprint);
		roundprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, SprintTemp);
		coolprint = (TextView) findViewById(R.id.coolprint);
		coolprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, SprintTemp);
		totalprint = (TextView) findViewById(R.id.totalprint);
		totalprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, SprintTemp);
		prepval = (TextView) findViewById(R.id.prepval);
		prepval.setTextSize(TypedValue.COMPLEX_UNIT_PX, Svalue);
		workval = (TextView) findViewById(R.id.workval);
		workval.setTextSize(TypedValue.COMPLEX_UNIT_PX, Svalue);
		restval = (TextView) findViewById(R.id.restval);
		restval.setTextSize(TypedValue.COMPLEX_UNIT_PX, Svalue);
		roundval = (TextView) findViewById(R.id.roundval);
		roundval.setTextSize(TypedValue.COMPLEX_UNIT_PX, Svalue);
		coolval = (TextView) findViewById(R.id.coolval);
		coolval.setTextSize(TypedValue.COMPLEX_UNIT_PX, Svalue);
		totalval = (TextView) findViewById(R.id.totalval);
		totalval.setTextSize(TypedValue.COMPLEX_UNIT_PX, Stotalvalue);
	    
		// Each edit button passes a type code to modifyTimeDialog: 0 for prep, 1 for work, 2 for
		// rest, 3 for cooldown. Rounds use their own dialog.
		prepmodify = (ImageView) findViewById(R.id.prepmodify);
	    prepmodify.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  modifyTimeDialog(0);
	        }
	    });
	    
	    workmodify = (ImageView) findViewById(R.id.workmodify);
	    workmodify.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  modifyTimeDialog(1);
	        }
	    });
	    
	    restmodify = (ImageView) findViewById(R.id.restmodify);
	    restmodify.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  modifyTimeDialog(2);
	        }
	    });
	    
	    roundmodify = (ImageView) findViewById(R.id.roundmodify);
	    roundmodify.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  modifyRoundDialog();
	        }
	    });
	    
	    coolmodify = (ImageView) findViewById(R.id.coolmodify);
	    coolmodify.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	  modifyTimeDialog(3);
	        }
	    });
	    
	    loadButton = (ImageView)findViewById(R.id.load);
	    loadButton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
				    // The load and play screens are started with no extras.
				    Intent i = new Intent (MainActivity.this, load.class);
				    startActivity (i);
	        }
	    });
	    
	    goButton = (ImageView)findViewById(R.id.go);
	    goButton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
				    Intent i = new Intent (MainActivity.this, play.class);
				    startActivity (i);
	        }
	    });
	    
	    saveButton = (ImageView)findViewById(R.id.save);
	    saveButton.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        		saveDialog();
	        }
	    });
	}
	
	/**
	 * Reads the stored settings, falling back to 10 s prep, 30 s work, 10 s rest, 2 rounds and 0
	 * cooldown. It then recomputes the total and fills every value field.
	 */
	public void showSetting(){
		//Load states
		SharedPreferences pref = getSharedPreferences("SaveSate",Activity.MODE_PRIVATE);
	  	 
		curprep = pref.getLong("curprep", 10*1000);
		curwork = pref.getLong("curwork", 30*1000);
		currest = pref.getLong("currest", 10*1000);
		curround = pref.getInt("curround", 2);
		curcooldown = pref.getLong("curcooldown", 0);
		
		//db
		currentDBCount = pref.getInt("currentDBCount", 0);
		// An empty string means no presets are stored. The save dialog relies on this to decide
		// whether a comma is needed before a new entry.
		JSONTOTAL = pref.getString("JSONTOTAL", "");

		// The total counts prep once, one work and one rest per round, and cooldown once. With the
		// defaults: 10000 + (30000 + 10000) × 2 + 0 = 90000 ms, shown as 00:01:30.
		curtotaltime = curprep + (curwork + currest) * curround + curcooldown;
		
		// Update values
		prepval.setText(getMinSecPrint(curprep));
		workval.setText(getMinSecPrint(curwork));
		restval.setText(getMinSecPrint(currest));
		roundval.setText(String.valueOf(curround));
		coolval.setText(getMinSecPrint(curcooldown));
		totalval.setText(getHourMinSecPrint(curtotaltime));
	}
	
	
	/**
	 * Persists the five timer values, then recomputes and redraws them exactly as showSetting
	 * does. It leaves the preset count and JSON list untouched.
	 */
	public void saveAndShowSetting(){
		// save current values
		SharedPreferences pref = getSharedPreferences("SaveSate",Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("curprep",curprep);
		edit.putLong("curwork",curwork);
		edit.putLong("currest",currest);
		edit.putInt("curround",curround);
		edit.putLong("curcooldown",curcooldown);
		// commit writes synchronously. Its boolean success result is ignored here.
		edit.commit();
		
		curtotaltime = curprep + (curwork + currest) * curround + curcooldown;
		
		// Update values
		prepval.setText(getMinSecPrint(curprep));
		workval.setText(getMinSecPrint(curwork));
		restval.setText(getMinSecPrint(currest));
		roundval.setText(String.valueOf(curround));
		coolval.setText(getMinSecPrint(curcooldown));
		totalval.setText(getHourMinSecPrint(curtotaltime));
	}
	
	
	/**
	 * Persists only the preset count and the JSON list, which the save dialog changes together.
	 */
	public void saveDB(){
		// save dbcount
		SharedPreferences pref = getSharedPreferences("SaveSate",Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("currentDBCount",currentDBCount);
		edit.putString("JSONTOTAL",JSONTOTAL);
		edit.commit();
	}
	
	
    /**
     * Opens a full-screen minute/second picker for the value chosen by type. OK validates the
     * pending milliseconds value and stores it into the matching field.
     */
    void modifyTimeDialog(final int type){
	    dialog = new Dialog(MainActivity.this,android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog);	
		
		// Cleared here, then overwritten below with the value currently being edited.
		milliseconds = 0;
		float minheight = 200;
    	// Dialog text is sized from the screen height minus 200 dp, divided by six. For example, a
    	// 1920 px screen at density 3 loses 600 px, leaving 220 px base. The title is then 88 px
    	// and the min/sec labels about 61.6 px.
    	int baseTextSize = (int) ((screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minheight, getResources().getDisplayMetrics())) * (1.0/6.0));
    	int titleTextSize = (int) (baseTextSize * 0.4);

		dialogTitle = (TextView)dialog.findViewById(R.id.dialogtitle);
		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		
		dmin = (TextView)dialog.findViewById(R.id.dmin);
		dmin.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * 0.70f);
		
		dsec = (TextView)dialog.findViewById(R.id.dsec);
		dsec.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * 0.70f);
		
		okButton = (Button) dialog.findViewById(R.id.ok);
        cancelButton = (Button) dialog.findViewById(R.id.cancel);
        
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            	// Prep, work and rest must be at least one second. Cooldown (type 3) accepts zero.
            	if (type == 0) {
                	// Yes button clicked
	            	if (milliseconds < 1000) {
	            		Context context = getApplicationContext();
		                int duration = Toast.LENGTH_LONG;
		                Toast toast = Toast.makeText(context, getString(R.string.morethan1sec), duration);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();	
	            	} else {
                		curprep = milliseconds;
                		saveAndShowSetting();
                		dialog.dismiss();
	            	}
            	} else if (type == 1) {
                	// Yes button clicked
	            	if (milliseconds < 1000) {
	            		Context context = getApplicationContext();
		                int duration = Toast.LENGTH_LONG;
		                Toast toast = Toast.makeText(context, getString(R.string.morethan1sec), duration);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();	
	            	} else {
	            		curwork = milliseconds;
	            		saveAndShowSetting();
	            		dialog.dismiss();
	            	}
            	} else if (type == 2) {
                	// Yes button clicked
	            	if (milliseconds < 1000) {
	            		Context context = getApplicationContext();
		                int duration = Toast.LENGTH_LONG;
		                Toast toast = Toast.makeText(context, getString(R.string.morethan1sec), duration);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();	
	            	} else {
	                	currest = milliseconds;
	                	saveAndShowSetting();
	                	dialog.dismiss();
	            	}
            	} else if (type == 3) {
                	// Yes button clicked
	            	curcooldown = milliseconds;
	            	saveAndShowSetting();
                	dialog.dismiss();
            	}       	
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// No button clicked, do nothing
                dialog.dismiss();
            }
        });
        
        final WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
        // Both wheels run from 0 to 59 and wrap around, so the largest selectable duration is
        // 59:59.
        mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        mins.setCyclic(true);
        
        final WheelView secs = (WheelView) dialog.findViewById(R.id.secs);
        secs.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
        secs.setCyclic(true);
        
        addChangingListener(mins, "min");
        addChangingListener(secs, "sec");
        
        // set wheel change listeners
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!timeScrolled) {
                	timeChanged = true;
                    timeChanged = false;
                }
            }
        };
        
        mins.addChangingListener(wheelListener);
        secs.addChangingListener(wheelListener);

        // set wheel click listeners
        OnWheelClickedListener click = new OnWheelClickedListener() {
            // Tapping a visible item scrolls the wheel to it with animation.
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        mins.addClickingListener(click);
        secs.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled = true;
            }
            // milliseconds is recomputed from both wheels whenever either one stops scrolling. For
            // example, 2 minutes and 30 seconds gives 120000 + 30000 = 150000.
            public void onScrollingFinished(WheelView wheel) {
            	timeScrolled = false;
            	timeChanged = true;
            	final int TempMins = mins.getCurrentItem();
            	final int TempSecs = secs.getCurrentItem();
            	milliseconds = (TempMins * 60 * 1000L) + (TempSecs * 1000L);

            	timeChanged = false;
            }
        };
        mins.addScrollingListener(scrollListener);
        secs.addScrollingListener(scrollListener);
        
        // set current time
        if (type==0) {
        	dialogTitle.setText(getString(R.string.preptime));
	        milliseconds = curprep;
		} else if (type==1) {
        	dialogTitle.setText(getString(R.string.work));
	        milliseconds = curwork;
		} else if (type==2) {
        	dialogTitle.setText(getString(R.string.rest));
	        milliseconds = currest;
		} else if (type==3) {
        	dialogTitle.setText(getString(R.string.cooldown));
	        milliseconds = curcooldown;
		}
        
        // Splits the value across the wheels. Minutes are taken modulo one hour, so 150000 ms
        // gives 2 and 30, while 3725000 ms (1 h 2 min 5 s) shows only 2 and 5.
        final long outSec = (milliseconds % 60000) / 1000;
    	final int outMin = (int) ((milliseconds % (60000 * 60)) / (60 * 1000));
    	
        mins.setCurrentItem(outMin);
        secs.setCurrentItem((int)outSec);
	    
		dialog.show();
	}

    private void addChangingListener(final WheelView wheel, final String label) {
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
    }

    /**
     * Opens a full-screen round-count picker. OK copies tempCurRound into curround unless it is
     * zero.
     */
    void modifyRoundDialog(){
	    dialog2 = new Dialog(MainActivity.this,android.R.style.Theme_Translucent);
	    dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog2.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog2.setCancelable(true);
	    dialog2.setContentView(R.layout.dialog2);	 
	    
		float minheight = 200;
    	int baseTextSize = (int) ((screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minheight, getResources().getDisplayMetrics())) * (1.0/6.0));
    	int titleTextSize = (int) (baseTextSize * 0.4);

		dialogTitle2 = (TextView)dialog2.findViewById(R.id.dialogtitle2);
		dialogTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		dialogTitle2.setText(getString(R.string.round));
	    
		okButton2 = (Button) dialog2.findViewById(R.id.ok2);
        cancelButton2 = (Button) dialog2.findViewById(R.id.cancel2);
        
        okButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Zero rounds are rejected with a toast and the dialog stays open.
            	if (tempCurRound == 0) {
            		Context context = getApplicationContext();
	                int duration = Toast.LENGTH_LONG;
	                Toast toast = Toast.makeText(context, getString(R.string.morethan1), duration);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();	
            	} else {
            		// Yes button clicked
            		curround = tempCurRound;
            		saveAndShowSetting();
            		dialog2.dismiss();
            	}
            }
        });
        
        cancelButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// No button clicked, do nothing
                dialog2.dismiss();
            }
        });
        
        final WheelView roundwheel = (WheelView) dialog2.findViewById(R.id.roundwheel);
        // The round wheel runs from 0 to 100 and wraps around, which is why zero can be reached
        // and must be checked on OK.
        roundwheel.setViewAdapter(new NumericWheelAdapter(this, 0, 100, "%d"));
        roundwheel.setCyclic(true);
        
        addChangingListener(roundwheel, "roundwheel");
        
        // set wheel change listeners
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!timeScrolled2) {
                	timeChanged2 = true;
                    timeChanged2 = false;
                }
            }
        };
        
        roundwheel.addChangingListener(wheelListener);

        // set wheel click listeners
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        roundwheel.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                timeScrolled2 = true;
            }
            public void onScrollingFinished(WheelView wheel) {
            	timeScrolled2 = false;
            	timeChanged2 = true;
            	// The pending round count is taken from the wheel each time its scrolling stops.
            	tempCurRound = roundwheel.getCurrentItem();
            	timeChanged = false;
            }
        };
        roundwheel.addScrollingListener(scrollListener);
        
        // Starts from the stored count, so pressing OK without scrolling keeps it unchanged.
        tempCurRound = curround;
        roundwheel.setCurrentItem(tempCurRound);
	    
        dialog2.show();
	}
	
    /**
     * Opens a dialog that asks for a title and appends the current five values as a new preset to
     * JSONTOTAL.
     */
    void saveDialog(){
	    dialog3 = new Dialog(MainActivity.this,android.R.style.Theme_Translucent);
	    dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE | WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog3.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog3.setCancelable(true);
	    dialog3.setContentView(R.layout.dialog3);
	    
	    // Reset on every opening. The text watcher below keeps saveTitle equal to the field's
	    // contents.
	    saveTitle = "";
	    makeJSON = new JSONObject();
	    
		float minheight = 200;
    	int baseTextSize = (int) ((screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minheight, getResources().getDisplayMetrics())) * (1.0/6.0));
    	int titleTextSize = (int) (baseTextSize * 0.4);

		dialogTitle3 = (TextView)dialog3.findViewById(R.id.dialogtitle3);
		dialogTitle3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		dialogTitle3.setText(getString(R.string.save));
	    
		okButton3 = (Button) dialog3.findViewById(R.id.ok3);
        cancelButton3 = (Button) dialog3.findViewById(R.id.cancel3);
	    titleEditText = (EditText)dialog3.findViewById(R.id.editText1);
	    titleEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                
            	saveTitle = s.toString();
            }
        });
        
        okButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// isEmpty checks only the length, so a title made of spaces is accepted.
            	if (saveTitle.isEmpty()) {
            		Context context = getApplicationContext();
	                int duration = Toast.LENGTH_LONG;
	                Toast toast = Toast.makeText(context, getString(R.string.emptywarning), duration);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();	
            	} else if (currentDBCount == MaxDBCount) {
            		Context context = getApplicationContext();
	                int duration = Toast.LENGTH_LONG;
	                Toast toast = Toast.makeText(context, getString(R.string.exceed), duration);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();	
            	} else {
            		//store json to db
					try {
						// Short keys: pr, wo, re and co are milliseconds, and ro is the round
						// count.
						makeJSON.put("pr", curprep);
						makeJSON.put("wo", curwork);
						makeJSON.put("re", currest);
						makeJSON.put("ro", curround);
						makeJSON.put("co", curcooldown);
						
						// Each saved entry is {"title":"...", "json":[{pr, wo, re, ro, co}]}, the
						// title quoted as a JSON string. The times are in milliseconds and ro is the
						// round count. JSONTOTAL holds the entries joined by commas, with no
						// surrounding array brackets.
						String JSONBODY = "{\"title\":" + JSONObject.quote(saveTitle) + ",\"json\":[" + makeJSON.toString() + "]}";
						
						// The first entry is stored bare and later ones are preceded by a comma.
						// After two saves the string is "{...},{...}".
						if (JSONTOTAL.isEmpty()) {
							JSONTOTAL = JSONBODY;
						} else {
							JSONTOTAL += "," + JSONBODY;
						}
						
						// The count and the string are updated and persisted together, so the
						// stored count matches the number of entries.
						currentDBCount++;
						saveDB();
						
						dialog3.dismiss();		
            		
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            }
        });
        
        cancelButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// No button clicked, discard the title
            	saveTitle = "";
                dialog3.dismiss();
            }
        });
        
        dialog3.show();
	}
	
	
	/**
	 * Formats milliseconds as hh:mm:ss, with hours not wrapped. For example, 3725000 → 01:02:05
	 * and 90000 → 00:01:30.
	 */
	public String getHourMinSecPrint(long TTIME){
    	final long oSec = (TTIME % 60000) / 1000;
    	final long oMin = (TTIME % (60000 * 60)) / (60 * 1000);
    	final long oHour = TTIME / (60 * 60 * 1000);
    	return String.format("%02d:%02d:%02d", oHour, oMin, oSec);
	}
	
	/**
	 * Formats milliseconds as mm:ss. Hours are dropped, so 3725000 shows as 02:05.
	 */
	public String getMinSecPrint(long TTIME){
    	final long oSec = (TTIME % 60000) / 1000;
    	final long oMin = (TTIME % (60000 * 60)) / (60 * 1000);
    	return String.format("%02d:%02d", oMin, oSec);
	}
    
	
	@Override
	protected void onDestroy() {
		// The null check covers the case where the activity is destroyed before comeOnAdmob has
		// run.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	  public void onResume() {
	    super.onResume();
	    if (adView != null) {
			adView.resume();
	    }
	    // Reloads values from preferences every time the activity comes to the foreground, so
	    // anything stored while another screen was in front is shown here.
	    showSetting();
	  }
	
	
	// when activity is paused
	@Override
	  public void onPause() {
	    if (adView != null) {
	      adView.pause();
	    }
	    super.onPause();
	  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // The back key asks for confirmation before finishing. Returning true consumes the key, so
	  // the default back handling does not also run. The null cancel listener just closes the
	  // prompt.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  new AlertDialog.Builder(this).setTitle(
				  getString(R.string.quittitle2)).setMessage(
						  getString(R.string.quitmessage2)).setPositiveButton(
								  getString(R.string.quitdialog2),
								  new DialogInterface.OnClickListener() {
									  public void onClick(DialogInterface dialog,
											  int which) {		          
										  finish();
									  }
								  }).setNegativeButton(getString(R.string.canceldialog2), null).show();
		  return true;
	  }
	  return super.onKeyDown(keyCode, event);
	}
	  
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  super.onCreateOptionsMenu(menu);
	  // Item ids 1 and 2 are matched in onOptionsItemSelected.
	  menu.add(Menu.NONE, 1, Menu.NONE, R.string.rateapp);
	  menu.add(Menu.NONE, 2, Menu.NONE, R.string.moreapps);
	  return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch(item.getItemId()) {
	      case 1:
	            try {
	                Intent rateme = new Intent(Intent.ACTION_VIEW);
	                // This store link names the package as a literal string, whereas the share and
	                // rate buttons read getPackageName.
	                rateme.setData(Uri.parse("market://details?id=oops.hiitintervaltimer"));
	                startActivity(rateme);
	            	}
	            catch (Exception e) {
					Context context = getApplicationContext();
	                int duration = Toast.LENGTH_LONG;
	                Toast toast = Toast.makeText(context, getString(R.string.nolink), duration);
	                toast.show();			
					}
	         return true;
	      case 2:
	            try {
	                Intent rateme = new Intent(Intent.ACTION_VIEW);
	                // Opens a store search for the publisher's other apps. A missing store app is
	                // caught and shown as a toast.
	                rateme.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
	                startActivity(rateme);
	            	}
	            catch (Exception e) {
					Context context = getApplicationContext();
	                int duration = Toast.LENGTH_LONG;
	                Toast toast = Toast.makeText(context, getString(R.string.nolink), duration);
	                toast.show();			
					}
	         return true;
	   }
	  // Returning false for any other id lets the system continue handling the selection.
	  return false;
	}
}
