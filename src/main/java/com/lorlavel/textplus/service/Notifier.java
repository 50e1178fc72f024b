/*
 * Reacts to incoming push messages and to SMS/MMS by first refreshing whichever visible fragments
 * show the affected conversation or list. It then either posts one status-bar notification under
 * id 0, after cancelling all others, or, when bar alerts are off but the popup preference is on,
 * vibrates, plays a sound and wakes the screen itself. The shorter notify overloads feed the
 * ten-argument one, filling in nulls and the "convo" type. The refresh helpers walk the App's
 * current fragments, clear notifications when showType is true, and run each refresh on the
 * current activity's UI thread. Each helper ends by rebuilding the tab badges.
 */
package com.lorlavel.textplus.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.PopupActivity;
import com.lorlavel.textplus.view.community.CommunityListFragment;
import com.lorlavel.textplus.view.community.CommunityPostsFragment;
import com.lorlavel.textplus.view.convo.ConvoListFragment;
import com.lorlavel.textplus.view.convo.ConvoPostsFragment;
import com.lorlavel.textplus.view.home.HomeTabActivity;
import com.lorlavel.textplus.view.sms.SMSListFragment;
import com.lorlavel.textplus.view.sms.SMSPostsFragment;
import com.lorlavel.textplus.view.startup.InitActivity;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.smslib.util.MessageUtil;

import java.util.List;

public class Notifier {

    /**
     * Milliseconds the SMS refresh helpers wait, through Handler.postDelayed, before refreshing a
     * fragment.
     */
    private static final int REFRESH_DELAY = 1000;
    /**
     * Timeout in milliseconds for every screen-on wake lock; acquire with a timeout lets the lock
     * lapse by itself, so no release call follows.
     */
    private static final int SCREEN_ON_TIME = 2000;

    /**
     * Removes every notification the app has posted, not only id 0; the refresh helpers call it
     * when showType is true, so a screen that is already showing the change clears its alert.
     */
    public static void clearNotifications(Context serviceContext) {
        NotificationManager notificationManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * A convo-type push with a null conversation id, so the refresh step updates list fragments
     * but matches no posts fragment.
     */
    public static void notify(Context serviceContext, int notificationCount, long timestamp, boolean playNotificationTone, boolean useCache) {
        notify(serviceContext, notificationCount, null, "convo", timestamp, playNotificationTone, useCache);
    }

    /**
     * Passes a null source message, so the notification text falls back to getDefaultText.
     */
    public static void notify(Context serviceContext, int notificationCount, String convoId, String pushType, long timestamp, boolean playNotificationTone, boolean useCache) {
        notify(serviceContext, notificationCount, convoId, pushType, timestamp, playNotificationTone, null, useCache);
    }

    /**
     * Passes null names and a null invitor; of these only invitor is used, and only for community
     * intents.
     */
    public static void notify(Context serviceContext, int notificationCount, String convoId, String pushType, long timestamp, boolean playNotificationTone, String sourceMessage, boolean useCache) {
        notify(serviceContext, notificationCount, convoId, pushType, null, null, timestamp, playNotificationTone, sourceMessage, useCache);
    }

    /**
     * Push types "w" and "p" go to community fragments and intents; any other type, null included,
     * is handled as a conversation. The refresh runs before any preference check, so open screens
     * update even when every alert is off.
     */
    public static void notify(Context serviceContext, int notificationCount, String convoId, String pushType, String nameCSV, String invitor, long timestamp, boolean playNotificationTone, String sourceMessage, boolean useCache) {
    	if ("w".equals(pushType) || "p".equals(pushType)) {
    		refreshCommunityPostOrList(serviceContext, convoId, true, useCache);
    	} else {
    		refreshConvoPostOrList(serviceContext, convoId, true, useCache);
    	}

    	final App app = App.getApplication();

        // add notification if necessary
        if (app.getUserPrefs().getNotificationBarAlerts()) {
            // In this branch the screen is woken here; the popup-only branch below has its own
            // copy of this step.
            if (app.getUserPrefs().getScreenOn()) {
            	PowerManager pm = (PowerManager) serviceContext.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                wl.acquire(SCREEN_ON_TIME);
            }

            String message = null;
            String title = serviceContext.getString(R.string.app_name);

            // Parses "textPlus <from> (<x>): <body>"; the sender starts at index 9, just past
            // "textPlus" and one separator. Example: "textPlus Ann (123): hi" gives senderEnd=12,
            // from="Ann", bodyMarker=17, body=substring(20)="hi".
            if (sourceMessage != null && sourceMessage.startsWith("textPlus")) {
            	// Both markers are first occurrences, so the sender ends at the first " (" and the
            	// body starts after the first "): ".
            	int senderEnd = sourceMessage.indexOf(" (");
            	int bodyMarker = sourceMessage.indexOf("): ");

            	if (senderEnd >= 0 && bodyMarker >= 0) {
            		String from = sourceMessage.substring(9, senderEnd);
            		String url = app.getPictureMessageURL();
            		// A message that contains the picture-message URL anywhere gets the picture
            		// template, which carries only the sender and drops the body.
            		if (sourceMessage.contains(url)) {
                    	message = String.format(serviceContext.getString(R.string.notification_new_picture_message), from);
                    } else {
                    	String body = sourceMessage.substring(bodyMarker + 3);
                    	message = String.format(serviceContext.getString(R.string.notification_new_tp_message), from, body);
                    }

            		// Several pending notifications replace the single-message text with the
            		// unread template; for example, count 3 with sender "Ann" formats that
            		// template with "Ann" and 3.
            		if (notificationCount > 1) {
            			message = String.format(serviceContext.getString(R.string.notification_unread_messages), from, notificationCount);
            		}
            	} else {
            		message = getDefaultText(serviceContext, notificationCount);
            	}
            } else {
            	message = getDefaultText(serviceContext, notificationCount);
            }


            // The message serves as both the ticker text and the expanded content text set below.
            Notification notif = new android.app.Notification(R.drawable.notification_icon, message, timestamp);


            // notification defaults
            if (app.getUserPrefs().getVibrate()) {
                // Assigns instead of OR-ing, so vibration is the only default; sound is set
                // through the sound field below.
                notif.defaults = Notification.DEFAULT_VIBRATE;
            }

            // Here the caller's flag decides the tone, whereas notifySMS decides from the sound
            // preference key.
            if (!playNotificationTone) {
                notif.sound = null;
            } else {
                notif.sound = app.getNotificationSoundUri();
            }
            
            Intent intent = null;
            if ("w".equals(pushType) || "p".equals(pushType)) {
            	intent = InitActivity.getCommunityIntent(serviceContext, convoId, pushType, invitor, true, false);
            } else {
            	intent = InitActivity.getConvoIntent(serviceContext, convoId, pushType, true, false);
            }

            // Request code 0, immutable: an earlier PendingIntent for an equal intent (extras
            // not compared) is reused with its extras replaced by this intent's.
            PendingIntent pendingIntent = PendingIntent.getActivity(serviceContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The badge number is the caller's count, shown as given.
            notif.number = notificationCount;
            // blinking notification light
            notif.flags |= Notification.FLAG_SHOW_LIGHTS;

            // Green light blinking 1000 ms on and 500 ms off; it takes effect only with
            // FLAG_SHOW_LIGHTS set above.
            notif.ledARGB = Color.GREEN;
            notif.ledOnMS = 1000;
            notif.ledOffMS = 500;

            notif.setLatestEventInfo(serviceContext, title, message, pendingIntent);
            
            //Clear old notifications
            NotificationManager notificationManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling everything and then posting under the fixed id 0 leaves at most one
            // notification from the app, so push and SMS alerts replace each other.
            notificationManager.cancelAll();
            
            notificationManager.notify(0, notif);
        } else {
        	// With bar alerts off, no notification is built; only the popup preference enables
        	// direct vibration, sound and screen wake.
        	if (app.getUserPrefs().getTPPopup()) {
	            if (app.getUserPrefs().getVibrate()) {
	            	final Vibrator vibrator = app.getVibrator();
	                // Starts at once, then buzzes three times for 250 ms with 250 ms pauses; a
	                // repeat index of -1 plays it once.
	                final long[] pattern = new long[] { 0, 250, 250, 250, 250, 250 };
	                vibrator.vibrate(pattern, -1);
	            }

	            // A "none" sound key silences the alert; otherwise the app's MediaPlayer is
	            // started, and a null player is skipped.
	            if (!"none".equals(app.getUserPrefs().getNotificationSoundKey())) {
	                final MediaPlayer mediaPlayer = app.getNotificationSound();
	                if (mediaPlayer != null) {
	                	mediaPlayer.start();
	                }
	            }

	            if (app.getUserPrefs().getScreenOn()) {
	            	PowerManager pm = (PowerManager) serviceContext.getSystemService(Context.POWER_SERVICE);
	                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
	                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
	                wl.acquire(SCREEN_ON_TIME);
	            }
        	}
        }
    }

    /**
     * Does nothing, not even a refresh, unless SMS integration is on. The address is normalized
     * with friendlyFormat before the contact lookup, the refresh, the intent and the popup all use
     * it.
     */
    public static void notifySMS(Context serviceContext, int notificationCount, String address, String pushType, long timestamp, boolean playNotificationTone, String sourceMessage) {
        final App app = App.getApplication();

        if (app.getUserPrefs().getIntegrateSms()) {
        	String title = serviceContext.getString(R.string.app_name);
            String message = null;
            String returnAddress = PhoneNumber.friendlyFormat(address);
            String name = app.getSMSContacts().getContactName(returnAddress);

            // Only the MMS type asks a matching posts fragment to reset its MMS refresh state.
            boolean resetMMSRefresh = MessageUtil.MESSAGE_TYPE_MMS.equals(pushType);

            refreshSMSPostOrList(serviceContext, returnAddress, true, resetMMSRefresh);

            MessageUtil messageUtil = new MessageUtil(serviceContext);

            // Each count adds one to the value read from MessageUtil; for example, a thread unread
            // count of 0 and a total of 2 give convoNew 1 and messageCount 3.
            long convoNew = messageUtil.getUnreadCountByThreadId(messageUtil.getThreadIdByAddress(returnAddress)) + 1;
            long messageCount = messageUtil.getTotalUnreadCount() + 1;
            // Only the SMS type puts the body in the text; any other type gets the MMS template,
            // and that text also becomes sourceMessage for the popup.
            if (MessageUtil.MESSAGE_TYPE_SMS.equals(pushType)) {
    	    	message = String.format(serviceContext.getString(R.string.notification_new_sms), name, sourceMessage);
    	    } else {
    	    	message = String.format(serviceContext.getString(R.string.notification_new_mms), name);
    	    	sourceMessage = message;
    	    }
            // The ticker keeps the single-message text even when message is later replaced by a
            // summary.
            String tickerText = message;

            Intent intent;
            // If other threads also hold unread messages, the tap opens the SMS list with a plural
            // count; with 1 < 3 the text reads as 3 unread. Otherwise the tap opens this thread,
            // and more than one unread message gives a summary built from the address rather than
            // the contact name.
            if (convoNew < messageCount) {
            	intent = SMSListFragment.getIntent(serviceContext, true);
            	message = String.format(serviceContext.getString(R.string.notification_unread_messages_plural), messageCount);
            } else {
            	intent = SMSPostsFragment.getIntentByAddress(serviceContext, returnAddress, name, true);
            	if (messageCount > 1) {
            		message = String.format(serviceContext.getString(R.string.notification_unread_messages), returnAddress, messageCount);
            	}
            }


            // Built before the preference checks but posted only in the notification-bar branch.
            android.app.Notification notif = new android.app.Notification(R.drawable.notification_icon, tickerText, timestamp);
            // pop up if possible
            if (app.getUserPrefs().getTPPopup() && !app.getUserPrefs().isAppActive()) {
            	PopupActivity.newPopup(serviceContext, pushType, returnAddress, name, sourceMessage);
            }

            // add notification if necessary
            if (app.getUserPrefs().getNotificationBarAlerts()) {
                if (app.getUserPrefs().getScreenOn()) {
                	PowerManager pm = (PowerManager) serviceContext.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                    wl.acquire(SCREEN_ON_TIME);
                }
                // notification defaults
                if (app.getUserPrefs().getVibrate()) {
                    notif.defaults = Notification.DEFAULT_VIBRATE;
                }
                // The sound depends on the preference key, so a "none" key clears it even when the
                // alert is otherwise posted.
                if ("none".equals(app.getUserPrefs().getNotificationSoundKey())) {
                    notif.sound = null;
                } else {
                    notif.sound = app.getNotificationSoundUri();
                }

                PendingIntent pendingIntent = PendingIntent.getActivity(serviceContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The provider's long count is narrowed to int for the badge number.
                notif.number = (int)messageCount;
                // blinking notification light
                notif.flags |= Notification.FLAG_SHOW_LIGHTS;
                notif.ledARGB = Color.GREEN;
                notif.ledOnMS = 1000;
                notif.ledOffMS = 500;
                notif.setLatestEventInfo(serviceContext, title, message, pendingIntent);
                
                //Clear old notifications
                NotificationManager notificationManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                
                notificationManager.notify(0, notif);

            } else {
            	if (app.getUserPrefs().getTPPopup()) {
	                if (app.getUserPrefs().getVibrate()) {
	                	final Vibrator vibrator = app.getVibrator();
	                    // Shorter than the push pattern: two 250 ms buzzes with one 250 ms pause,
	                    // played once.
	                    final long[] pattern = new long[] { 0, 250, 250, 250 };
	                    vibrator.vibrate(pattern, -1);
	                }
	
	                if (!"none".equals(app.getUserPrefs().getNotificationSoundKey())) {
	                    final MediaPlayer mediaPlayer = app.getNotificationSound();
	                    if (mediaPlayer != null) {
	                    	mediaPlayer.start();
	                    }
	                }
	
	                if (app.getUserPrefs().getScreenOn()) {
	                	PowerManager pm = (PowerManager) serviceContext.getSystemService(Context.POWER_SERVICE);
	                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
	                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
	                    wl.acquire(SCREEN_ON_TIME);
	                }
            	}
            }
        }
    }

    /**
     * The singular string is used only when the count is exactly 1; any other count, including 0,
     * formats the plural template with the number.
     */
    public static String getDefaultText(Context context, int notificationCount) {
    	return notificationCount == 1 ? context.getString(R.string.notification_new_singular) :
        	String.format(context.getString(R.string.notification_new_plural), notificationCount);

    }

    /**
     * Refreshes every visible SMS posts fragment, whatever its thread, as well as every SMS list
     * fragment.
     */
    public static void refreshCurrentSMSPage(Context serviceContext, boolean showType) {
        final App app = App.getApplication();
        List<Fragment> fragments = app.getCurrentFragments();
        for (final Fragment fragment : fragments) {
        	if (fragment instanceof SMSPostsFragment) {
				final SMSPostsFragment smsPost = (SMSPostsFragment) fragment;

				if (showType) {
					clearNotifications(serviceContext);
				}

				// delay refresh a bit
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Activity activity = app.getCurrentActivity();
						if (activity != null && smsPost != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									smsPost.refresh();
								}
							});
						}
					}
				}, REFRESH_DELAY);
			} else if (fragment instanceof SMSListFragment) {
				if (showType) {
					clearNotifications(serviceContext);
				}

				// delay refresh a bit
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Activity activity = app.getCurrentActivity();
						if (activity != null && fragment != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((SMSListFragment) fragment).refresh();
								}
							});
						}
					}
				}, REFRESH_DELAY);
			}
		}
        updateTabBadges(app);
    }

    /**
     * A posts fragment is refreshed only when its thread id matches; a null threadId skips every
     * posts fragment but still refreshes list fragments.
     */
    public static void refreshSMSPostOrList(Context serviceContext, Long threadId, boolean showType) {
        final App app = App.getApplication();
        List<Fragment> fragments = app.getCurrentFragments();
        for (final Fragment fragment : fragments) {
        	if (fragment instanceof SMSPostsFragment) {
				final SMSPostsFragment smsPost = (SMSPostsFragment) fragment;

				// The fragment's thread id is a string parsed with Long.parseLong, so it must be
				// numeric or the parse throws.
				if (threadId != null && threadId.longValue() == Long.parseLong(smsPost.getThreadId())) {
					if (showType) {
						clearNotifications(serviceContext);
					}

					// delay refresh a bit
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Activity activity = app.getCurrentActivity();
							if (activity != null && smsPost != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										smsPost.refresh();
									}
								});
							}
						}
					}, REFRESH_DELAY);
				}
			} else if (fragment instanceof SMSListFragment) {
				if (showType) {
					clearNotifications(serviceContext);
				}

				// delay refresh a bit
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Activity activity = app.getCurrentActivity();
						if (activity != null && fragment != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((SMSListFragment) fragment).refresh();
								}
							});
						}
					}
				}, REFRESH_DELAY);
			}
		}
        updateTabBadges(app);
    }

    /**
     * Both addresses go through friendlyFormat, so different formats of the same number still
     * match.
     */
    public static void refreshSMSPostOrList(Context serviceContext, String returnAddress, boolean showType, final boolean resetMMSRefresh) {
        final App app = App.getApplication();
        List<Fragment> fragments = app.getCurrentFragments();
        for (final Fragment fragment : fragments) {
        	if (fragment instanceof SMSPostsFragment) {
				final SMSPostsFragment smsPost = (SMSPostsFragment) fragment;

				if (returnAddress != null &&
						PhoneNumber.friendlyFormat(returnAddress).equals(PhoneNumber.friendlyFormat(smsPost.getReturnAddress()))) {
					if (showType) {
						clearNotifications(serviceContext);
					}

					// delay refresh a bit
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Activity activity = app.getCurrentActivity();
							if (activity != null && smsPost != null) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// resetMMSRefresh reaches only the posts fragment; list
										// fragments always get a plain refresh.
										smsPost.refresh(resetMMSRefresh);
									}
								});
							}
						}
					}, REFRESH_DELAY);
				}
			} else if (fragment instanceof SMSListFragment) {
				if (showType) {
					clearNotifications(serviceContext);
				}

				// delay refresh a bit
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Activity activity = app.getCurrentActivity();
						if (activity != null && fragment != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									((SMSListFragment) fragment).refresh();
								}
							});
						}
					}
				}, REFRESH_DELAY);
			}
		}
        updateTabBadges(app);
	}

    /**
     * Unlike the SMS helpers, this posts to the UI thread at once with no delay; useCache picks
     * refreshFromCache over a full refresh.
     */
    public static void refreshConvoPostOrList(Context serviceContext, String convoId, boolean showType, final boolean useCache) {
    	final App app = App.getApplication();
        List<Fragment> fragments = app.getCurrentFragments();
        for (final Fragment fragment : fragments) {
        	if (fragment instanceof ConvoPostsFragment) {
				final ConvoPostsFragment convoPost = (ConvoPostsFragment) fragment;

				if (convoId != null && convoId.equals(convoPost.getConvoId())) {
					if (showType) {
						clearNotifications(serviceContext);
					}

					// Runs on the UI thread of the activity that is current at loop time; the
					// fragment instance was captured by the loop.
					app.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (useCache) {
								convoPost.refreshFromCache();
							} else {
								convoPost.refresh();
							}
						}
					});
				}
			} else if (fragment instanceof ConvoListFragment) {
				if (showType) {
					clearNotifications(serviceContext);
				}

				app.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (useCache) {
							((ConvoListFragment) fragment).refreshFromCache();
						} else {
							((ConvoListFragment) fragment).refresh();
						}
					}
				});
			}
		}
        updateTabBadges(app);
    }

    /**
     * Works like the convo helper but matches CommunityPostsFragment by its convo id and refreshes
     * CommunityListFragment.
     */
    public static void refreshCommunityPostOrList(Context serviceContext, String convoId, boolean showType, final boolean useCache) {
    	final App app = App.getApplication();
        List<Fragment> fragments = app.getCurrentFragments();
        for (final Fragment fragment : fragments) {
        	if (fragment instanceof CommunityPostsFragment) {
				final CommunityPostsFragment communityPost = (CommunityPostsFragment) fragment;

				if (convoId != null && convoId.equals(communityPost.getConvoId())) {
					if (showType) {
						clearNotifications(serviceContext);
					}

					app.getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (useCache) {
								communityPost.refreshFromCache();
							} else {
								communityPost.refresh();
							}
						}
					});
				}
			} else if (fragment instanceof CommunityListFragment) {
				if (showType) {
					clearNotifications(serviceContext);
				}

				app.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (useCache) {
							((CommunityListFragment) fragment).refreshFromCache();
						} else {
							((CommunityListFragment) fragment).refresh();
						}
					}
				});
			}
		}
        updateTabBadges(app);
    }

	/**
	 * Acts only when the current activity's parent is a HomeTabActivity, and then re-initializes
	 * that parent's badges on its UI thread; it does nothing without a current activity.
	 */
	private static void updateTabBadges(App app) {
		Activity activity = app.getCurrentActivity();
		if (activity != null) {
			Activity parent = activity.getParent();
			if (parent != null && parent instanceof HomeTabActivity) {
				final HomeTabActivity parentTab = (HomeTabActivity) parent;
				parentTab.runOnUiThread(new Runnable() {
					public void run() {
						parentTab.initTabBadges();
					}
				});
			}
		}
	}
}
