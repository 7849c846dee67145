/*
 * Runs a repeating background check of medication reminders kept as lines in the private file
 * alarmkopie.txt. Each line is split on "+++" into a name, a date (or TT/MM/JJJJ for a daily
 * entry), an hour, a minute and the time of the last confirmed intake. onStartCommand first reads
 * intent extras that can replace that list, store a check interval or silence the pass. It then
 * starts a worker thread that alarms for the first entry that is due but unconfirmed, finds the
 * nearest upcoming entry and refreshes the home-screen widget, while flag files in the private
 * files directory switch vibration, persistent sound, custom sound and auto-opening of
 * MainActivity. Every call ends by booking its own next start with AlarmManager, and the field t1
 * keeps passes from overlapping.
 */
package fenlalia.medikamente.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

public class StarterService extends Service{
	/**
	 * Used for every notify call, as the request code of the notification PendingIntents and in
	 * onDestroy's cancel, so a new alarm replaces the shown notification instead of adding a
	 * second one.
	 */
	int notificationID = 3331;
	int notificationID2 = 333;
	
	/**
	 * Reset to true at the top of every onStartCommand and read later by the worker thread, so it
	 * reflects the extras of the start that launched that pass.
	 */
	boolean alarmieren;
	/**
	 * Set only by the "counter33" extra and consumed in the same call, where the toast is shown on
	 * the main thread and the flag is cleared.
	 */
	boolean synchronisiert=false;
	boolean geschenkealarmm;
	/**
	 * Action of the broadcast sent whenever a due entry is handled, so a registered receiver can
	 * refresh its view.
	 */
	public static final String BROADCAST_ACTION = "hollimedikamente";
	ScheduledFuture<?> scheduleresult;
	/**
	 * While non-null, a new start does not launch another pass. It is cleared when a pass ends or
	 * fails, by any list or interval extra, and when lebenoch.txt is more than 63 minutes old.
	 */
	Thread t1;
	FileOutputStream fileout ;
	OutputStreamWriter outputWriter;
	/**
	 * Per-line fields filled by the parsing loop; faelliger holds the name of the entry that
	 * raised the alarm and stays at the "" set at the start of the pass otherwise.
	 */
	String faelliger, erledigt, grund, minute, stunde,jahr,monat,tag;
	String uhrzeit;
	/**
	 * List taken from the "counter1", "counter3" or "counter33" extra and recomputed on every
	 * start; when non-null the worker thread writes its entries as the new contents of
	 * alarmkopie.txt.
	 */
	ArrayList holli;
	/**
	 * Interval in minutes from the "counter2" extra; getInt yields 0 for a missing key, so only
	 * positive values get stored.
	 */
	int hollii;
	int neuheit;
	/**
	 * Shared format for the stored last-intake timestamps, for dates assembled from the split
	 * fields and for the widget text; parse and format use the device's default time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
	/**
	 * ft1 to ft3 extract year, month and day of the current date to build today's occurrence of a
	 * daily entry.
	 */
	SimpleDateFormat ft1= new SimpleDateFormat ("yyyy");
	SimpleDateFormat ft2 = new SimpleDateFormat ("MM");
	SimpleDateFormat ft3 = new SimpleDateFormat ("dd");
	int numMessages;
	NotificationManager mNotificationManager;
	File immeralarm;
	/**
	 * Each start reads alarmkopie.txt, raises at most one due alarm, updates the widget and then
	 * schedules its own next start through AlarmManager. alarmieren stays true only for runs not
	 * started with the extra "medi" or a "counter1" list; when it is false, the notification,
	 * sound and auto-open steps are skipped.
	 */
	public int onStartCommand(Intent intent, int flags, int idStarter) {
		alarmieren=true;
		Bundle b; 
		try{
			// When the system restarts this sticky service with a null intent, or the extras lack
			// "medi", getString returns null and the call throws; the empty catch leaves
			// alarmieren true.
			b=intent.getExtras();
			if (b==null){Log.d("Service","gehtl null");	
			}else {
				Log.d("Service","gehtlnot null");	
				String sounds=b.getString("medi");
				if (sounds.equalsIgnoreCase("medi")){alarmieren=false;Log.i("starte wieder","gehtl los medi");}
			
			}
		}catch (Exception e){}
		//erkenne, ob der letzte Durchlauf zu lange zurückliegt
		try{
			// lebenoch.txt is recreated near the end of each pass that gets past the scan, so its
			// modification time marks the last finished pass. Example: a pass finished at 10:00
			// and now is 11:04, which is later than 10:00 plus 63 minutes, so t1 is dropped and
			// this start launches a fresh pass.
			File checkFile = new File(getFilesDir(), "lebenoch.txt");
			if (checkFile.exists()){
				long datum = checkFile.lastModified();
				Date letztesupdate= new Date(datum);
				Calendar c = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
				Date timenow = c.getTime();
				c.setTime(letztesupdate);
				c.add(Calendar.MINUTE, 63);
				Date timeupdate =c.getTime();
				if (timenow.compareTo(timeupdate)>0){
					if (t1!=null){
						t1=null;
					}
				}
			}
		}catch (Exception ex){
			
		}
		
		
		//Prüfe, ob vom ÄNderungsdialog aus eine Änderung durchgeführt werden soll
		try{holli=intent.getExtras().getStringArrayList("counter1");
		// A "counter1" list silences this run, forces a new pass and deletes alarmrhythmus.txt, so
		// checks fall back to one-minute spacing until a due alarm recreates that file. Any
		// exception here, such as from a null intent, leaves holli null so the next keys are
		// tried.
		if (holli!=null){
			alarmieren=false;
			t1=null;
			Log.i("starte wieder","gehtl los counter1"+holli.size());
			File datei= new File(getFilesDir(),"alarmrhythmus.txt");
			if (datei.exists()){
				datei.delete();
			}
		}
		}catch (Exception ex){
			holli=null;
		}
		//starte Alarm neu nach Eingabe aus dem Service
		try{
			// Consulted only when "counter1" gave nothing; it forces the same rewrite and reset
			// but leaves alarmieren true, so the new pass may alarm at once.
			if (holli==null){
				holli=intent.getExtras().getStringArrayList("counter3");
				if (holli!=null){
					
					t1=null;
					Log.i("starte wieder","gehtl los counter3");
					File datei= new File(getFilesDir(),"alarmrhythmus.txt");
					if (datei.exists()){
						datei.delete();
					}
				}
			}
		}catch (Exception ex){
			
		}
		//starte Alarm neu nach Eingabe aus dem Service
				try{
					// "counter33" works like "counter3", but it also sets synchronisiert, which shows the
					// sync toast at the end of this call.
					if (holli==null){
						holli=intent.getExtras().getStringArrayList("counter33");
						if (holli!=null){
							t1=null;
							Log.i("starte wieder","gehtl los counter33");
							File datei= new File(getFilesDir(),"alarmrhythmus.txt");
							if (datei.exists()){
								datei.delete();
							}
							synchronisiert=true;
						}
					}
				}catch (Exception ex){
					
				}
		
		//gib Interval an den Service weiter
		try{
			hollii =intent.getExtras().getInt("counter2");
			// A positive value forces a new pass and is stored as decimal text, for example "10",
			// which the scheduling code below reads back as minutes.
			if (hollii>0){
				t1=null;
				File file = new File(getFilesDir(),"intervallzeit_kopie.txt");
			if (file.exists()){
				file.delete();
			}
			file.createNewFile();
			Log.i("gehtl los","gehtl los schrteibe interval+++"+hollii);
			// openFileOutput with the bare name resolves under getFilesDir, the same place the
			// scheduling code reads intervallzeit_kopie.txt from.
			fileout = openFileOutput (file.getName(), MODE_PRIVATE);
			outputWriter = new OutputStreamWriter(fileout);
			outputWriter.write(String.valueOf(hollii));
			outputWriter.close();
			fileout.close();
		}
		}catch (Exception ex){
			
		}
		//----------------------------------------------------------------------------------------------
		Log.i("starte wieder","gehtl los medi status selbst"+alarmieren);
		
		
		//Start
		if(t1==null){
		 // The pass runs off the main thread because it does file and media work; any toast it
		 // needs is posted to the main looper.
		 t1 = new Thread() {
		    public void run() {
		    	String holgrund="";
		    	try{
		    	faelliger="";
		    	
		    	Date naechstertermin = null;
		    	// Far-future start value for the nearest-upcoming search, so the first future
		    	// occurrence found replaces it.
		    	naechstertermin= sdf.parse("03.03.3333 - 03:33");
		    	immeralarm = new File(getFilesDir(),"immeralarm.txt");
		    	File file = new File(getFilesDir(),"alarmkopie.txt");
		    	//Änderungsdialog Behandlung
				try{
				// When holli is null the size call throws, the catch logs it and alarmkopie.txt
				// keeps its current contents.
				Log.i("Start","gehtl holli-größe"+holli.size());
				
		    			if (holli!=null) {
		    				if (file.exists()){
		    					file.delete();
		    				}
		    				file.createNewFile();
		    				Log.i("Start","gehtl überschreibe");
		    				
		    				FileWriter writer = new FileWriter(file);
		    				
		    				for (int c=0;c<holli.size();c++){
		    					
		    					String text= holli.get(c).toString();
		    					
		    					// Each entry becomes one CRLF-terminated line, which readLine
		    					// splits again below.
		    					writer.write(text+"\r\n");
		    				}
		    				writer.close();
		    				
		    			}
		    		
				}catch (Exception ex){
					Log.i("Start","gehtl holli-ex"+ex.toString());
				}
		    			//Beginn Lese-Vorgang
					//0 = noch kein fälliger Alarm gefunden, 1 = Alarm wurde ausgelöst
					int aktiv=0;
					Log.d("Service","selbst"+alarmieren);	
						if (file.exists()){
						Log.i("Start Medikamente","gehtl los");
						// Opens the same file as file above, since openFileInput also resolves
						// under getFilesDir; a missing file skips the scan, leaves holgrund empty
						// and leads to the no-profiles widget text.
						FileInputStream in = openFileInput ("alarmkopie.txt");
					    
						// Lese-Vorgang
						InputStreamReader inputStreamReader = new InputStreamReader(in);
						BufferedReader bfr = new BufferedReader(inputStreamReader);
						//Einlesen in list<string>
						ArrayList<String> list = new ArrayList<String>();
						String line;
					    while((line = bfr.readLine())!= null) {
					             list.add(line);
					           }
					    //ENd Einlesen
					    
					    bfr.close();
					    in.close();
					    
					    
					    Date day;
					    int vibro=0;
					    //Durchschleifen
					    for ( int c= 0 ; c < list.size();c++){
					    	
					    	try{
					    		String medi=list.get(c).toString();
					    		// Pattern.quote is needed because split takes a regex and "+" is a
					    		// quantifier there. For
					    		// "Name+++TT+++MM+++JJJJ+++08+++30+++<stamp>" the fields are the
					    		// name, three placeholders, hour 08, minute 30 and the last-intake
					    		// stamp; fewer than seven fields throw and the line is skipped.
					    		String[] medisplit = medi.split(Pattern.quote("+++"));
								grund=medisplit[0].toString();
								tag=medisplit[1].toString();
								monat=medisplit[2].toString();
								jahr=medisplit[3].toString();
								stunde=medisplit[4].toString();
								minute=medisplit[5].toString();
								erledigt=medisplit[6].toString();
								// The stamp must match sdf; an unparsable stamp throws and the
								// whole line is skipped.
								Date currenterledigt=sdf.parse(erledigt);
								Date timenow = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET")).getTime();
								
								// The placeholders TT, MM and JJJJ mark a daily entry, which is
								// placed on today's date. Example: an entry at 08:30 checked at
								// 09:00 gives today 08:30, which lies in the past.
								if (tag.equals("TT")&&monat.equals("MM")&&jahr.equals("JJJJ")){
									
									Date today = timenow;
							        String tag2 = ft3.format(today);
							        String monat2 = ft2.format(today);
							        String jahr2 = ft1.format(today);
							        day =sdf.parse(tag2+"."+monat2+"."+jahr2 +" - "+stunde+":"+minute);
								}else{
									day=sdf.parse(tag+"."+monat+"."+jahr +" - "+stunde+":"+minute);
								}
								
								//Behandle fällige, noch nicht erledigte Einnahmen
					    		if (day.compareTo(timenow)<0&&currenterledigt.compareTo(day)<0&&aktiv==0){
					    	    		Log.i("erledigt",erledigt.toString()+grund.toString());
					    	    		Log.i("beb", day.toString());
					    	    		Log.i("erledigt","gehtl los"+day.toString()+"+++"+erledigt.toString()+"+++"+grund.toString());
					    	    		Log.i("erledigt","gehtl los bereitserledingt"+vibro);
					    	    					
											holgrund=grund;	
											//prüfe, ob die Vibrationsoption aktiviert ist -> dann Vibrationsbenachrichtigung senden
											try{
											faelliger=grund;
											
											File vibra = new File(getFilesDir(), "vibrationsalarm.txt");
										    if (vibra.exists()){
										    	Log.i("erledigt","gehtl los vibrationsdatei da");
										    	
										    }else{
										    	Log.i("erledigt","gehtl los kein vibrationsdatei");
										    }
										    // Runs at most once per pass and, by setting vibro,
										    // also keeps the persistent-sound branch below from
										    // running for this alarm.
										    if (vibra.exists()&&vibro==0){
										    	if(alarmieren==true){
											    	vibro=1;	
											    	File automatischeoffnen = new File(getFilesDir(), "appautomatischoeffnen.txt");
											    	if (automatischeoffnen.exists()){
											    		Intent it = new Intent(getApplicationContext(), MainActivity.class);
									    	        	// FLAG_ACTIVITY_NEW_TASK is required to start an
									    	        	// activity from a service context; REORDER_TO_FRONT
									    	        	// brings an existing MainActivity forward instead of
									    	        	// stacking a new one.
									    	        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									    	        	getApplicationContext().startActivity(it);
											    	}
											    	File eigenton = new File(getFilesDir(), "eigen.txt");
											    	//prüfe, ob ein eigener Ton hinterlegt wurde
											    	if (!eigenton.exists()){
											    		File dir2 =new File(Environment.getExternalStorageDirectory(),"Fenlalia_Medikamente_App");
											    		
											    	File file1 = new File(dir2.getAbsolutePath() + "/eigenersound.wav");
										        	Uri alarmSound =Uri.parse("android.resource://fenlalia.medikamente.app/" + R.raw.alarm_clock);
							            		    if (file1.exists()){
							            		    	alarmSound = Uri.fromFile(file1);
							            		    }
											    	
											    	
											    	//prompt notification
											    	Log.i("Start Medikamente","gehtl los vibra");
									    	    	  NotificationCompat.Builder mBuilder =
									    	    	      new NotificationCompat.Builder(getBaseContext());
									    	    	  Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
									    	    	  mBuilder.setContentTitle("Fenlalia Medikamente App");
									    	    	  mBuilder.setContentText("Ein Alarm wurde fällig.");
									    	    	  mBuilder.setTicker("Fenlalia Medikamente App: Ein Alarm wurde fällig!");
									    	    	  mBuilder.setSmallIcon(R.drawable.ic_launcher);
									    	    	  mBuilder.setAutoCancel(true);
									    	    	  // DEFAULT_SOUND is left out here because setSound
									    	    	  // supplies the tone.
									    	    	  mBuilder.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
									    	    	  mBuilder.setSound(alarmSound);
									    	    	  mBuilder.setContentIntent(PendingIntent.getActivity(getBaseContext(), notificationID, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
									    	    	  mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
									    	    	  mNotificationManager.notify(notificationID, mBuilder.build());
											    	}else{
											    		//prompt notification
												    	Log.i("Start Medikamente","gehtl los vibra");
										    	    	  NotificationCompat.Builder mBuilder =
										    	    	      new NotificationCompat.Builder(getBaseContext());
										    	    	  Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
										    	    	  mBuilder.setContentTitle("Fenlalia Medikamente App");
										    	    	  mBuilder.setContentText("Ein Alarm wurde fällig.");
										    	    	  mBuilder.setTicker("Fenlalia Medikamente App: Ein Alarm wurde fällig!");
										    	    	  mBuilder.setSmallIcon(R.drawable.ic_launcher);
										    	    	  mBuilder.setAutoCancel(true);
										    	    	  // With eigen.txt present, DEFAULT_ALL makes the
										    	    	  // notification use the system's default sound,
										    	    	  // vibration and lights.
										    	    	  mBuilder.setDefaults(Notification.DEFAULT_ALL);
										    	    	  
										    	    	  mBuilder.setContentIntent(PendingIntent.getActivity(getBaseContext(), notificationID, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
										    	    	  mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										    	    	  mNotificationManager.notify(notificationID, mBuilder.build());
											    	}
										    	}else{
										    		Log.i("Start Medikamente","gehtl los kein vibro");
										    	}
											}else{
												Log.i("Start Medikamente","gehtl los kein vibro");
										    	}
				        						
										//Ton dauerhaft an, solange der Alarm bestehtr
				    	    		try{
				    	    		// Persistent-sound branch, reached only when the vibration
				    	    		// branch did not run for this alarm and the run is not
				    	    		// silenced.
				    	    		if (immeralarm.exists()&&vibro==0&&alarmieren==true){
				    	    			Log.i("Start Medikamente","gehtl los immer");
				    	    			
				    	    			  NotificationCompat.Builder mBuilder =
				    	    	    	      new NotificationCompat.Builder(getBaseContext());
				    	    	    	  Intent notificationIntent = new Intent(getBaseContext(), MainActivity.class);
				    	    	    	  mBuilder.setContentTitle("Fenlalia Medikamente App");
				    	    	    	  mBuilder.setContentText("Ein Alarm wurde fällig.");
				    	    	    	  mBuilder.setTicker("Fenlalia Medikamente App: Ein Alarm wurde fällig!");
				    	    	    	  mBuilder.setSmallIcon(R.drawable.ic_launcher);
				    	    	    	  mBuilder.setAutoCancel(true);
				    	    			 
				    	    			  AudioManager am;
				    	    	    	  am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				    	    			// Kept final so both completion listeners can restore the
				    	    			// volume that was set before the alarm.
				    	    			final int currentVolume =am.getStreamVolume(AudioManager.STREAM_MUSIC);
				    	    			int wert = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				    	    			// The music stream is raised to half of its maximum when
				    	    			// it is at or below that level; for example, a maximum of
				    	    			// 15 gives 7 through integer division. Playback completion
				    	    			// restores the volume saved in currentVolume.
				    	    			int max = Math.round((wert/2));
				    	    			if (max>=currentVolume){
				    	    				am.setStreamVolume(AudioManager.STREAM_MUSIC,max,0);
				    	    			}
				    	    			
				    	    			 File automatischeoffnen = new File(getFilesDir(), "appautomatischoeffnen.txt");
								    	if (automatischeoffnen.exists()){
								    		Intent it = new Intent(getApplicationContext(), MainActivity.class);
						    	        	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						    	        	getApplicationContext().startActivity(it);
								    	}
								    	
								    	File eigenton = new File(getFilesDir(), "eigen.txt");
								    	if (!eigenton.exists()){
							            	Uri alarmSound =Uri.parse("android.resource://fenlalia.medikamente.app/" + R.raw.alarm_clock);
							            	File dir2 =new File(Environment.getExternalStorageDirectory(),"Fenlalia_Medikamente_App");
								    		File file1 = new File(dir2.getAbsolutePath() + "/eigenersound.wav");
									        if (file1.exists()){
									        	alarmSound = Uri.fromFile(file1);
									        }
									        // MediaPlayer.create returns null when the source
									        // cannot be opened; the start call then throws, and
									        // the catch below shows the hint about choosing a
									        // default notification sound.
									        final MediaPlayer sound =MediaPlayer.create(StarterService.this, alarmSound);
									        sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
									        sound.start();
									        // The completion listener puts the music stream back
									        // to its earlier volume and frees the player, so each
									        // alarm's player lives only until its sound finishes.
									        sound.setOnCompletionListener( 
									        	    new MediaPlayer.OnCompletionListener(){
				
														@Override
														public void onCompletion(MediaPlayer player) {
															
																am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
																player.release();
														}
									        	    }   	
									        ); 
									        
								    	}else{
								    		
								    			 // With eigen.txt present, the system default
								    			 // notification sound is played on the music stream
								    			 // instead of the custom or bundled tone.
								    			 final MediaPlayer sound = MediaPlayer.create(StarterService.this, Settings.System.DEFAULT_NOTIFICATION_URI);
								    			 sound.setAudioStreamType(AudioManager.STREAM_MUSIC);
										         sound.start();
										         sound.setOnCompletionListener( 
											        	    new MediaPlayer.OnCompletionListener(){
						
																@Override
																public void onCompletion(MediaPlayer player) {
																	am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
																	player.release();
																}
											        	    }   	
											        );
								    		
								    	}
								       
				    	    			  mBuilder.setContentIntent(PendingIntent.getActivity(getBaseContext(), notificationID, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
								    	  mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								    	  mNotificationManager.notify(notificationID, mBuilder.build());
								    	  vibro=1;
								    	  Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				    	    			  // Adds a one-second vibration to the sound.
				    	    			  v.vibrate(1000);
				    	    	    	 
				    	    		}else{
				    	    			Log.i("Start Medikamente","gehtl los kein immer");
				    	    		}
				    	    		}catch(Exception ex){
				    	    			// Posted to the main looper because Toast needs a thread
				    	    			// with a Looper, which this worker thread lacks.
				    	    			new Handler(Looper.getMainLooper()).post(new Runnable() {
				    		    		    @Override
				    		    		    public void run() {
				    		    		        Toast.makeText(StarterService.this, "Bitte legen Sie zunächst einen Standardton für Benachrichtigungen fest!", Toast.LENGTH_SHORT).show();
				    		    		    }
				    		    		});
				    	    			vibro=1;
				    	    		}
				    	    
				    		     	int erzeuge=0;
					    	    	// The first due alarm after alarmrhythmus.txt was deleted
					    	    	// creates it and restarts this service with "medi". That
					    	    	// silent run sees the file and books the next start at the
					    	    	// stored interval; AlarmManager.set with an equal
					    	    	// PendingIntent replaces the earlier booking. While the file
					    	    	// stays, later due alarms repeat at that interval. The values
					    	    	// 33 and 1 only pick the branch.
					    	    	File rhythmus= new File(getFilesDir(), "alarmrhythmus.txt");
					    	    	if (rhythmus.exists()){
							    		erzeuge=33;
							    	}else{
							    		erzeuge=1;
							    	}
					    	    	if (erzeuge==1){
					    	    		rhythmus.createNewFile();
					    	    		//Starte Start neu
									    Intent intent= new Intent(StarterService.this,StarterService.class);
									    intent.putExtra("medi","medi");
									    startService(intent);
					    	    		Log.i("gehtl los","gehtl los erzeuge file alarmrhythmus");
					    	    		
					    	    	}
					    	    	//Starte mit dem Alarm und notification einen Update der Activity
									     Intent intent = new Intent(BROADCAST_ACTION);
										    intent.putExtra("Medikamentealarm", "Medikamente");
										    sendBroadcast(intent);
											}catch (Exception ex){
											}
										naechstertermin=day;
										// Stops due handling and the upcoming search for the
										// remaining lines; the loop still parses them.
										aktiv=1;
								       		        	
					    		}else{
					            if(aktiv==0){
					            	
					            	//erkenne wiederholung
					            	if (day.compareTo(timenow)<0&&currenterledigt.compareTo(day)>=0){
					            	if (tag.equals("TT")&&monat.equals("MM")&&jahr.equals("JJJJ")){
					            		
					            		Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("CET"));
					            		cal.set(Calendar.HOUR_OF_DAY,Integer.valueOf(stunde));
					            		cal.set(Calendar.MINUTE,Integer.valueOf(minute));
					            		cal.add(Calendar.DATE, 1);
					            		day=cal.getTime();
					            		Log.i("terminverschiebung",grund+day.toString());
					            		
					            	}
					            	}
					            	
					            	//erkenne nächstes medi zum anzeigen lassen
						    		if (day.compareTo(naechstertermin)<0&&day.compareTo(timenow)>0){
						    			naechstertermin=day;
										holgrund=grund;	
						        		
					            	}else{
					            		day=naechstertermin;
					            		
					            	}
					            	
					            }
					    		}
					            
					    	}catch (Exception e){}
							
					    }
					    
						}
					
					//Widget aktualisieren
			    	
					File lebenoch = new File(getFilesDir(), "lebenoch.txt");
				    // Delete and create refresh the modification time that the 63-minute check in
				    // onStartCommand reads.
				    if (lebenoch.exists()){
				    	lebenoch.delete();
				    }
				    	lebenoch.createNewFile();
			    	// The three widget updates are mutually exclusive through aktiv and holgrund;
			    	// this one shows the due entry's name in red under "Jetzt einnehmen:".
			    	if(faelliger!=""&&aktiv==1){
			    		try {
			    			AppWidgetManager updateViews = AppWidgetManager.getInstance(getApplicationContext());
				    		RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.medikamentewidget);
				    		        ComponentName thisWidget = new ComponentName(getApplicationContext(),Medikamentewidget.class);
				    		        int[] widgetIds = updateViews.getAppWidgetIds(thisWidget);
				    		        Context context = getApplicationContext();
				    		        Intent intent2 = new Intent(context, Medikamentewidget.class);
				    		        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				    		        // The second setAction replaces the first, so clicks on the
				    		        // widget send Medikamentewidget.YOUR_AWESOME_ACTION; the same
				    		        // holds in the two branches below.
				    		        intent2.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
				    		        PendingIntent pendingIntent = PendingIntent.getBroadcast(
				    		        	        context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				    		        views.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent); 
				    		        views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent); 
				    		        views.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent);
				    		        views.setOnClickPendingIntent(R.id.imageView234, pendingIntent);        
				    		    	        views.setTextViewText(R.id.appwidget_text, "Jetzt einnehmen:");
				    		    	        views.setTextViewText(R.id.appwidget_text2, faelliger);
				    		    	        views.setTextColor(R.id.appwidget_text2, Color.RED);
				    		    	        updateViews.updateAppWidget(widgetIds, views);
				}catch(Exception ex){
			    			Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: "+ex, Toast.LENGTH_LONG).show();
			    		}
			    	}
			    	//Aktualisiere Widget
						    	
			    	if (holgrund!=""&&aktiv==0){
				    	try{
				    		AppWidgetManager updateViews = AppWidgetManager.getInstance(getApplicationContext());
				    		RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.medikamentewidget);
				    		        ComponentName thisWidget = new ComponentName(getApplicationContext(),Medikamentewidget.class);
				    		        int[] widgetIds = updateViews.getAppWidgetIds(thisWidget);
				    		        
				    		        
				    		        Context context = getApplicationContext();
				    		        Intent intent2 = new Intent(context, Medikamentewidget.class);
				    		        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				    		        
								        intent2.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
				    		        PendingIntent pendingIntent = PendingIntent.getBroadcast(
				    		        	        context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				    		        	views.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent);
				    		        	views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent); 
				    		        	views.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent); 
				    		        views.setOnClickPendingIntent(R.id.imageView234, pendingIntent); 
				    		    	        
				    		    	        views.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
				    		    	        views.setTextViewText(R.id.appwidget_text2, sdf.format(naechstertermin)+": "+holgrund);
				    		    	       
				    		    	        views.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));
				    		    	        updateViews.updateAppWidget(widgetIds, views);
				    }catch(Exception ex){
				    	Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: "+ex, Toast.LENGTH_LONG).show();
				    	}
			    	}
			    	
			    	//Widget aktualisieren
				    	if (holgrund==""&&aktiv==0){
				    	try{
				    		AppWidgetManager updateViews = AppWidgetManager.getInstance(getApplicationContext());
				    		RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.medikamentewidget);
				    		        ComponentName thisWidget = new ComponentName(getApplicationContext(),Medikamentewidget.class);
				    		        int[] widgetIds = updateViews.getAppWidgetIds(thisWidget);
				    		        Context context = getApplicationContext();
				    		        Intent intent2 = new Intent(context, Medikamentewidget.class);
				    		        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
									        intent2.setAction(Medikamentewidget.YOUR_AWESOME_ACTION);
				    		        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
										views.setOnClickPendingIntent(R.id.appwidget_rl, pendingIntent);
					    		        views.setOnClickPendingIntent(R.id.appwidget_text, pendingIntent); 
					    		        views.setOnClickPendingIntent(R.id.appwidget_text2, pendingIntent); 
				    		        views.setOnClickPendingIntent(R.id.imageView234, pendingIntent);
				    		    	        views.setTextViewText(R.id.appwidget_text, "Demnächst fällige Einnahme:");
				    		    	        views.setTextViewText(R.id.appwidget_text2, "Es wurden noch keine Medikamentenprofile erfasst.");
				    		    	        views.setTextColor(R.id.appwidget_text2, Color.parseColor("#FF009C3F"));
				    		    	        updateViews.updateAppWidget(widgetIds, views);
				    }catch(Exception ex){
				    	Toast.makeText(getApplicationContext(), "Hier ist folgendes Problem aufgetreten: "+ex, Toast.LENGTH_LONG).show();
				    	}
			    	}
			    	//Aktualisiere Widget zu Ende
				
		      t1=null;  
		    }catch (Exception e) { t1=null;Log.i("Probleeeeem",e.toString());if (scheduleresult!=null){scheduleresult.cancel(true);}new Handler(Looper.getMainLooper()).post(new Runnable() {
	    		    @Override
	    		    public void run() {
	    		        Toast.makeText(StarterService.this, "Es ist folgendes Problem aufgetreten:"+e.toString(), Toast.LENGTH_SHORT).show();
	    		    }
	    		});
		    	
		    }
		    	
		    }
		 };
		 
		 t1.start();
		}
	// Runs on the main thread right after the pass is launched, not after it finishes.
	if (synchronisiert){
		Toast.makeText(this, "Daten wurden erfolgreich synchronisiert!", Toast.LENGTH_LONG).show();
		synchronisiert=false;
	}
		
	   	    AlarmManager am=(AlarmManager) getSystemService(Context.ALARM_SERVICE);
	     	
	     	    Intent in=new Intent(this, StarterService.class);
	     	    // The intent carries no extras, so timed starts run with alarmieren true and never
	     	    // rewrite the list; request code 0 and the same intent make each new booking
	     	    // replace the previous one.
	     	    PendingIntent pi=PendingIntent.getService(this, 0, in, 0);
	     	    	//Prüfe Intervall
	     	    	File rhythmus= new File(getFilesDir(), "alarmrhythmus.txt");
	     	    	// With alarmrhythmus.txt present the last line of intervallzeit_kopie.txt is
	     	    	// read as minutes, for example "10" giving 600000 ms; if the file is missing
	     	    	// or its first line fails to parse, the default 300000 ms, five minutes, is
	     	    	// used.
	     	    	if (rhythmus.exists()){
	     	    		long intervall=300000;
	     	    		try{
	     	    			
	     	    			Log.i("erledigt","gehtl starte mit intervall");
	     	    			File file= new File(getFilesDir(), "intervallzeit_kopie.txt");
	     		     		FileInputStream fs = new FileInputStream(file);
	     	     		    
	     	    			// Lese-Vorgang
	     	    			DataInputStream dis = new DataInputStream(fs);
	     	    			BufferedReader bfr = new BufferedReader(new InputStreamReader(dis));
	     	    			String line;
	     	    		    while((line = bfr.readLine())!= null) {
	     	    		    	
	     	    				intervall= Long.parseLong(line.toString());
	     	    		    	
	     	    		}
	     	    			
	     	    		    dis.close();
	     	    			// Scaling happens only after a successful read, so the millisecond
	     	    			// default is never multiplied.
	     	    			intervall=intervall*60*1000;
	     	    		}catch(Exception e){
	     	    			
	     	    		}
	     	    		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(intervall), pi);
	     	    		
	     	    	}else{
	     	    		//Starte in 1-Min-Intervallen nach
	     	    		 am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+10*1000*6, pi);	 
	     	     	    Log.i("erledigt","gehtl starte in 1 minute"); 
	     	    	}

	 // START_STICKY asks the system to recreate the service after it is killed, possibly with a
	 // null intent, which the catches above absorb.
	 return START_STICKY;
	}
	public void onDestroy() {
	    
	    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	    // Only the alarm notification is removed; the AlarmManager booking stays, so the next
	    // scheduled start still runs.
	    mNotificationManager.cancel(notificationID);
	    numMessages = 0;
	  }
	
	public void onCreate() {
		
		
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; components cannot bind to it.
		return null;
	}
}
