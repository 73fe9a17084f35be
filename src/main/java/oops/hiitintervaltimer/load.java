/*
 * Lists saved timer presets and lets the user load or delete one. The presets are kept in the
 * "SaveSate" preferences as JSONTOTAL, a comma-joined run of JSON objects with no enclosing
 * brackets, so each reader wraps it in "[ ]" before parsing. Each object carries a "title" and a
 * "json" string. showList fills arGeneral in array order, so a list position equals the preset's
 * JSON index for delList and loadDBAndExit. Loading copies the preset's phase lengths into the
 * cur* keys, which the timer service reads when it is created, and then closes the screen.
 */
package oops.hiitintervaltimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class load extends Activity {
    private ArrayList<String> arGeneral;
    private ArrayAdapter<String> Adapter;
    private String JSONTOTAL;
    /**
     * Number of stored presets, saved next to JSONTOTAL and lowered by one on each delete.
     */
    private int currentDBCount;
    private AdView adView;
    /**
     * Loads a banner into adView2; the pause, resume and destroy overrides pass the lifecycle on
     * to it.
     */
    void comeOnAdmob(){
        adView = (AdView)this.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        arGeneral = new ArrayList<String>();
        // Fills arGeneral before the adapter wraps it, so the first draw shows the saved titles.
        showList();
        Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,arGeneral);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(Adapter);
        list.setLongClickable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadDBAndExit(position);
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Copied into a final so the dialog's listener can use the pressed position.
                final int what = pos;
                new AlertDialog.Builder(load.this)
                        .setMessage(getString(R.string.deleteit))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                delList(what);
                            }

                        }).setNegativeButton(getString(R.string.no), null).show();
                // Returning true consumes the long press, so the item-click listener does not also
                // load the preset.
                return true;
            }
        });
        //Admob
        comeOnAdmob();
    }

    public void saveDB(){
        SharedPreferences pref = getSharedPreferences("SaveSate", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("currentDBCount", currentDBCount);
        edit.putString("JSONTOTAL", JSONTOTAL);
        // commit writes synchronously before returning.
        edit.commit();
    }

    public void showList(){
        SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
        currentDBCount=pref.getInt("currentDBCount", 0);
        JSONTOTAL=pref.getString("JSONTOTAL", "");
        // An empty string means no presets. If parsing fails partway, titles read before the
        // failure stay in the list.
        if(!JSONTOTAL.isEmpty()){
            try {
                JSONArray ja = new JSONArray("["+JSONTOTAL+"]");
                for(int i=0; i<ja.length();i++){
                    arGeneral.add(ja.getJSONObject(i).getString("title"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void delList(int pos){
        try {
            boolean isFirstCheck=true;
            String TEMP="";
            JSONArray ja = new JSONArray("["+JSONTOTAL+"]");
            for(int i=0; i<ja.length();i++){
                // Rebuilds the comma-joined string without the chosen entry; deleting index 1 from
                // A,B,C leaves "A,C".
                if(pos!=i){
                    if(isFirstCheck==true){
                        isFirstCheck=false;
                        TEMP=ja.getJSONObject(i).toString();
                    }
                    else{
                        TEMP=TEMP+","+ja.getJSONObject(i).toString();
                    }
                }
            }
            // Deleting the only preset leaves "", which showList treats as an empty list.
            JSONTOTAL=TEMP;
            currentDBCount=currentDBCount-1;
            saveDB();
            // Removed here only after the rebuild succeeded, so list positions stay aligned with
            // the stored array.
            arGeneral.remove(pos);
            Adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void loadDBAndExit(int pos){
        try {
            String TEMP;
            JSONArray ja = new JSONArray("["+JSONTOTAL+"]");
            // "json" holds a JSON array as a string. Its first object stores pr, wo, re, ro and co
            // as number strings, which are parsed into the same keys and types that the timer
            // service reads.
            TEMP=ja.getJSONObject(pos).getString("json");
            JSONArray saved = new JSONArray(TEMP);
            SharedPreferences pref = getSharedPreferences("SaveSate", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong("curprep", Long.parseLong(saved.getJSONObject(0).getString("pr")));
            edit.putLong("curwork",Long.parseLong(saved.getJSONObject(0).getString("wo")));
            edit.putLong("currest",Long.parseLong(saved.getJSONObject(0).getString("re")));
            edit.putInt("curround",Integer.parseInt(saved.getJSONObject(0).getString("ro")));
            edit.putLong("curcooldown",Long.parseLong(saved.getJSONObject(0).getString("co")));
            // The values are written before finish, so the next screen or timer service sees them.
            edit.commit();
            this.finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        // adView stays null if onCreate did not reach comeOnAdmob.
        if(adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(adView!=null){
            adView.resume();
        }
    }

    @Override
    public void onPause(){
        if(adView!=null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
        switch(keyCode){
            default:
                break;
            case KeyEvent.KEYCODE_BACK:
            {
                // Back finishes the screen explicitly and still passes the key to the default
                // handling.
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
