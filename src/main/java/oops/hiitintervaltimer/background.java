/*
 * Runs an interval workout timer as an Android service that clients bind to. onCreate reads the
 * phase lengths from the "SaveSate" preferences, holds a partial wake lock, posts an ongoing
 * notification, starts TimerThread and pauses the timer on incoming calls. TimerThread polls the
 * clock about every 50 ms and steps through prep, then work and rest for each round, then
 * cooldown. On each pass it writes the remaining times and the phase label into fields that bound
 * clients read through the getters. It signals sounds and vibration to mHandler by message code,
 * and setPause shifts the clock so that paused time is not counted.
 */
package oops.hiitintervaltimer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class background  extends Service{
    private long totaltime;// đầu tiên
    private long pauseTime; //xuất hiện khi ấn vào pause
    private long reStartTime; // thời điểm bắt đầu chạy lại
    private int round;
    private long work; //đầu tiên
    private long rest; //đầu tiên
    /**
     * Milliseconds spent paused in the current phase; added back to both remaining times and reset
     * to zero at each phase change.
     */
    private long calibrationStateTime=0;
    private long leftstatetime; // thời gian sót trong 1 state nhất định
    private long stattime; //thời gian thực sự của mỗi state
    private long lefttotaltime;
    private int leftSound;
    private long cooldown; //đầu tiên
    private int curround;
    private long prep; //đầu tiên
    private long startTimeState;
    private long deltaState;
    /**
     * Counts down the final-seconds beeps of the current phase; reloaded from leftSound at each
     * phase change.
     */
    private int leftSoundCounter;
    private String stateString;
    private int printCurrentRound;
    /**
     * Sum of the planned lengths of the finished phases, so total remaining is totaltime minus
     * this sum minus the time run in the current phase.
     */
    private long sumOfPreviousStepTime;//tổng time của trước đó
    Intent intent;
    PendingIntent content;
    Notification noti;
    Notification.Builder notiBuilder;
    private int apiVersion;
    static final int NAPNOTI = 666;
    private PowerManager.WakeLock wakeLock = null;
    private boolean isExit;
    private boolean isPause;
    private final IBinder mBinder = new LocalBinder();
    private NotificationManager mNotiManager;
    private SoundPool pool;
    private int whistle;
    private int endwhistle;
    private int beep; // đầu tiên
    private boolean isSound;
    private Vibrator vibrator; //1 lần
    private boolean isVibration;
    private boolean isEnd=false;
    private MyPhoneStateListener phoneListener;
    /**
     * Hands a bound client the running service object itself, so it can call setPause and the
     * getters directly.
     */
    public class LocalBinder extends Binder {
		background getService() {
			return background.this;
		}
	}

    @Override
    public void onCreate(){
        super.onCreate();
        //OFF SCREEN AND GET LOCK NOTIFICATION TO STATUS BAR.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off, so the timer thread keeps
		// counting; onDestroy releases it.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();
        mNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // Đọc cấu hình và khai báo.
        SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
        prep=pref.getLong("curprep", 10000);
        work=pref.getLong("curwork", 30000);
        rest=pref.getLong("currest", 10000);
        round=pref.getInt("curround", 2);
        curround=1;
        cooldown=pref.getLong("curcooldown", 0);
        // With the defaults: 10000 + (30000 + 10000) * 2 + 0 = 90000 ms.
        totaltime=prep+((work+rest)*round)+cooldown;
        lefttotaltime=totaltime;
        leftSound=pref.getInt("leftSound",3);
        isSound=pref.getBoolean("isSound",true);
        isVibration=pref.getBoolean("isVibration",true);
        leftSoundCounter=leftSound;

        //sound
        vibrator =  (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Allows up to 10 sounds at once; load returns the sound ids that mHandler later passes to
        // play.
        pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        endwhistle = pool.load(this,R.raw.endwhistle, 1);
        whistle = pool.load(this,R.raw.whistle2, 1);
        beep = pool.load(this,R.raw.beep, 1);

        //Lấy phiên bản API
        apiVersion=Build.VERSION.SDK_INT;

        //Hiển thị thông tin minh hoạ.
        displayNotification();

        // Bắt đầu vòng đếm giờ.
        startThread();

        //listenner kiểm tra bất cứ lúc nào có điện thoại thì pause.
        phoneListener=new MyPhoneStateListener();
	    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopThread only sets a flag; the thread leaves its loop at its next check, within about
        // one 50 ms sleep, including while paused.
        stopThread();
        wakeLock.release();
        mNotiManager.cancel(NAPNOTI);
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,PhoneStateListener.LISTEN_NONE);
        pool.release();
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        super.onStartCommand(intent,flags,startId);
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // rereads the preferences and the count starts again from prep.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    //Mục đích xuất hiện title, và khi bấm vào notification khi muốn trở lại app thì vẫn ổn, nên phải commit vào intent_flag
    void displayNotification(){

		intent = new Intent(this, play.class);
		// CLEAR_TOP with SINGLE_TOP makes a tap on the notification return to an existing play
		// activity instead of stacking a new one; NEW_TASK is required because the start comes
		// from outside an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		content=PendingIntent.getActivity(this, 0,intent, 0);
		// Notification.Builder is not available before Honeycomb, so the older constructor and
		// setLatestEventInfo are used there.
		if(apiVersion<Build.VERSION_CODES.HONEYCOMB){
			noti = new Notification(R.drawable.ic_launcher,null, System.currentTimeMillis());
			noti.flags |= Notification.FLAG_NO_CLEAR;
			noti.setLatestEventInfo(this, this.getString(R.string.notificationtitle),
					this.getString(R.string.subnotificationtitle), content);
			mNotiManager.notify(NAPNOTI, noti);
		}
		else{
			notiBuilder = new Notification.Builder(this);
			notiBuilder.setWhen(System.currentTimeMillis());
			notiBuilder.setContentTitle(this.getString(R.string.notificationtitle));
			notiBuilder.setContentText(this.getString(R.string.subnotificationtitle));
			notiBuilder.setSmallIcon(R.drawable.ic_launcher);
			notiBuilder.setAutoCancel(false);
			// Ongoing and not auto-cancelled, so the notification stays until onDestroy cancels
			// NAPNOTI.
			notiBuilder.setOngoing(true);

			notiBuilder.setContentIntent(content);
			mNotiManager.notify(NAPNOTI, notiBuilder.build());
			}
	}

    void startThread() {
        isExit = false;
        TimerThread thread = new TimerThread();
        thread.start();
    }

    void stopThread() {
        isExit = true;
    }

    /**
     * Pausing records the moment. Resuming adds the paused span to calibrationStateTime, so both
     * remaining times hold still over the pause. For example, a pause at 5000 and a resume at 8000
     * add 3000 ms.
     */
    public void setPause(boolean pa){
        if(pa==true){
            pauseTime=System.currentTimeMillis();
            }
        else{
            reStartTime=System.currentTimeMillis();
            calibrationStateTime=calibrationStateTime+(reStartTime-pauseTime);
            }
        isPause=pa;
        }

    public boolean getPauseState(){return isPause;}

    /**
     * innerStep 1 means the next phase change enters work; 2 means it enters rest.
     */
    class TimerThread extends Thread {
        private int innerStep=1;
        TimerThread(){
            // Sets up the prep phase before run starts, so the first pass measures prep.
            startTimeState=System.currentTimeMillis();
            stattime=prep;
            stateString=background.this.getString(R.string.preptime);
            printCurrentRound=curround;
        }
        @Override
        public void run() {
            while (!isExit) {
                // Tests the value left by the previous pass, so the pass on which time runs out
                // still goes through the phase switch below before the end branch is reached.
                if(lefttotaltime>0){
                    long currentTimeTemp=System.currentTimeMillis();
                    deltaState=currentTimeTemp-startTimeState;
                    leftstatetime=(stattime-(deltaState))+calibrationStateTime;
                    lefttotaltime=((totaltime-(deltaState))+calibrationStateTime)-sumOfPreviousStepTime;
                    mHandler.sendEmptyMessage(3);
                    if(leftstatetime<=0){
                        leftSoundCounter=leftSound;
                        // Trace for round 2: prep, work (round 1), rest (curround 2), work (round
                        // 2), rest (curround 3), then cooldown. This matches the (work+rest)*round
                        // term in totaltime.
                        if(curround<=round){
                            mHandler.sendEmptyMessage(1);
                            if(innerStep==1){
                                //Ghi nhan thoi gian truoc do.
                                innerStep=2;
                                sumOfPreviousStepTime=sumOfPreviousStepTime+stattime;
                                stattime=work;
                                stateString=getString(R.string.work);
                                printCurrentRound=curround;
                            }
                            else{
                                innerStep=1;
                                // curround advances when rest begins, so the check above ends the
                                // rounds after the last rest.
                                curround++;
                                sumOfPreviousStepTime=sumOfPreviousStepTime+stattime;
                                stattime=rest;
                                stateString=getString(R.string.rest);
                            }
                        }
                        else{
                            // This branch runs again when cooldown itself runs out, because
                            // curround stays above round; oneTimeCheck in the handler keeps the
                            // end whistle to one play.
                            mHandler.sendEmptyMessage(2);
                            sumOfPreviousStepTime=sumOfPreviousStepTime+stattime;
                            stattime=cooldown;
                            stateString=getString(R.string.cooldown);
                        }
                        /*ngay lap tuc gan lai*/
                        startTimeState=System.currentTimeMillis();
                        calibrationStateTime=0;
                        }
                    }
                    else{
                        // Keeps looping after the end and sets isEnd on every pass until
                        // stopThread; clients poll getIsEnd.
                        stateString=getString(R.string.timerend);
                        setIsEnd(true);
                    }
                // No time is computed while paused, but the loop still checks isExit, so the
                // service can be destroyed in the middle of a pause.
                while(isPause){
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(isExit){
                        break;
                    }
                }// tam dung
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: 3723000 ms gives hour 1, minute 123000/60000 = 2 and second 3000/1000 = 3, so the
     * result is "01:02:03"; fractions of a second are dropped.
     */
    public String getHourMinSecPrint(long TTIME){
		long oSec,oMin,oHour;
		oSec=(TTIME % (60*1000))/1000;
		oMin=(TTIME % (60*60*1000));
		oMin=oMin/(60*1000);
		oHour=(TTIME / (60 * 60 * 1000));
        return String.format("%02d:%02d:%02d",oHour,oMin,oSec);
    }

    /**
     * printCurrentRound changes only when a work phase starts, so during rest it still shows the
     * round just worked, e.g. "1/2".
     */
    public String getRoundString(){return printCurrentRound+"/"+round;}
    public long getTotalTimeLeft(){return lefttotaltime;}
    public long getStateTimeLeft(){return leftstatetime;}
    public String getStateString(){return stateString;}

    //------------------------TẠM THỜI THAO TÁC VỚI CẤU HÌNH--------------------------------//

    public void setIsSound(boolean par){
        isSound=par;
    }

    public void setIsVibration(boolean par){
        isVibration=par;
    }

    /**
     * Applies from the next phase change, when leftSoundCounter is reloaded.
     */
    public void setLeftSound(int par){
        leftSound=par;
    }

    ///////////////KẾT THÚC//////////////////
    public boolean getIsEnd(){return isEnd;}
    public void setIsEnd(boolean par){isEnd=par;}

    /*-----SOUND AND VIBRATION---------*/
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what==1)
            {
                if(isSound)
                    pool.play(whistle, 1, 1, 0, 0, 1);
                if(isVibration)
                vibrator.vibrate(500);
            }
            else if(msg.what==2)
            {
                if(oneTimeCheck==true) {
                    oneTimeCheck=false;
                    if(isSound)
                        pool.play(endwhistle, 1, 1, 0, 0, 1);
                    if(isVibration)
                       vibrator.vibrate(500);
                }
            }
            else if(msg.what==3){
                if(leftstatetime>0){
                    // With leftSound 3, it beeps below 4000, 3000 and 2000 ms left. Below 1000 ms
                    // the counter is 0, so it only decrements to -1, and after that the test stays
                    // false.
                    if(((leftSoundCounter+1)*1000)>leftstatetime){
                        if(leftSoundCounter!=0){
                            if(isVibration)
                                vibrator.vibrate(500);
                            if(isSound)
                                pool.play(beep, 1, 1, 0, 0, 1);
                        }
                        leftSoundCounter--;
                    }
                }

            }
        }
    };
    /**
     * Cleared after the first end whistle and never set again in this service.
     */
    boolean oneTimeCheck=true;

	/*-----STOP ALL WHEN CALL-----OBJECT------*/
		class MyPhoneStateListener extends PhoneStateListener {
		    public void onCallStateChanged(int state, String incomingNumber) {
		        switch (state) {
		            case TelephonyManager.CALL_STATE_IDLE:
		                break;
		            case TelephonyManager.CALL_STATE_OFFHOOK:
		                break;
		            // Only ringing pauses the timer; idle and off-hook do nothing, so the timer
		            // stays paused after the call until a client resumes it.
		            case TelephonyManager.CALL_STATE_RINGING:
                        if(isPause==false)
		                  setPause(true);
		                break;
		            default: break;
		        }
		    }
		};
		
}
