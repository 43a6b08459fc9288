/*
 * Handles messages for SearchFriendActivity while its weak reference still resolves. Message 1
 * carries a scan list whose SSIDs are parsed into WifiPeer objects. Shown peers missing from the
 * list fade out and are cleared, and new peers are dropped into a hidden avatar slot. Message 2
 * steps a three-dot fade, and message 3 logs an event and opens MainActivity. Once the weak
 * reference is cleared, any message instead cancels and nulls the activity's search and scan
 * tasks.
 */
package com.renvania;

import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.wa.base.wa.EventLogger;
import com.renvania.provider.FriendsContract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

final class SearchHandler extends Handler
{
	/**
	 * Counter for message 2; its value modulo 4 picks which dot fades.
	 */
	private int step;
	final SearchFriendActivity activity;
	private WeakReference activityRef;

	public SearchHandler(SearchFriendActivity searchfriendactivity, SearchFriendActivity referent)
	{
		super();
		activity = searchfriendactivity;
		activityRef = new WeakReference(referent);
		step = 0;
	}

	@Override
	public final void handleMessage(Message message)
	{
		super.handleMessage(message);
		if(((SearchFriendActivity)activityRef.get()) != null) {
			switch(message.what)
			{
				case 1:
					// Scan lists are ignored unless a search task is running.
					if(activity.searchTask != null)
					{
						Bundle bundle = message.getData();
						activity.friendList = (ArrayList)bundle.getSerializable("friend_list");

						ArrayList peers = new ArrayList();
						for(ScanResult scanresult : (ArrayList<ScanResult>)activity.friendList)
						{
							String ssidstr = scanresult.SSID;
							// The last part is the device id and the second the user name; with
							// more than three parts the second and third are joined. "A_b_c" gives
							// user "b", device "c"; "A_b_c_d" gives user "b_c", device "d"; a name
							// with no underscore is skipped.
							String ssidarr[] = ssidstr.split("_");
							if(ssidarr.length < 2)
								continue;
							String deviceID = ssidarr[ssidarr.length - 1];
							String userName = ssidarr[1];
							if(ssidarr.length > 3)
								userName = (new StringBuilder()).append(ssidarr[1]).append("_").append(ssidarr[2]).toString();
							peers.add(new WifiPeer(activity, userName, deviceID, ssidstr));
						}
						// Any parsed peer removes pending what == 3 messages from timeoutHandler.
						if(!peers.isEmpty())
							activity.timeoutHandler.removeMessages(3);
						// A shown peer (slot not -1) that is absent from this scan, by equals on
						// name, device id and SSID, fades out its avatar and label; each view is
						// hidden only when its fade ends.
						for(ImageView view : (Set<ImageView>)activity.peerMap.keySet())
						{
							WifiPeer peer = (WifiPeer)activity.peerMap.get(view);
							if(peer.slot != -1 && !peers.contains(peer))
							{
								// Copied to a final local because the listeners run later, after
								// the peer's slot has been reset to -1 below.
								final int slot = peer.slot;
								YoYo.with(Techniques.FadeOutDown).duration(1000L).withListener(new Animator.AnimatorListener() {

									@Override
									public final void onAnimationStart(Animator animator)
									{
									}

									@Override
									public final void onAnimationRepeat(Animator animator)
									{
									}

									@Override
									public final void onAnimationEnd(Animator animator)
									{
										activity.avatars[slot].setVisibility(View.GONE);
									}

									@Override
									public final void onAnimationCancel(Animator animator)
									{
									}
								}
).playOn(activity.avatars[slot]);
								YoYo.with(Techniques.FadeOutDown).duration(1000L).withListener(new Animator.AnimatorListener() {

									@Override
									public final void onAnimationStart(Animator animator)
									{
									}

									@Override
									public final void onAnimationRepeat(Animator animator)
									{
									}

									@Override
									public final void onAnimationEnd(Animator animator)
									{
										activity.nameLabels[slot].setVisibility(View.GONE);
									}

									@Override
									public final void onAnimationCancel(Animator animator)
									{
									}
								}
).playOn(activity.nameLabels[slot]);
							}
							// The peer stays mapped under its view with blank fields and slot -1,
							// which frees the slot for a later placement.
							if(peer.slot != -1 && !peers.contains(peer))
							{
								int k = peer.slot;
								peer.userName = "";
								peer.deviceId = "";
								peer.ssid = "";
								peer.slot = -1;
							}
						}
						for(WifiPeer newPeer : (ArrayList<WifiPeer>)peers)
						{
							// Only peers not already in peerMap, by equals, get a slot.
							if(!activity.peerMap.containsValue(newPeer))
							{
								// Probe the slots in a ring, starting at a random one, for a hidden avatar.
								int index = (int)(Math.random() * 5D);
								// A slot is free when its avatar is GONE. The start index is 0 to
								// 4, and each busy slot advances it modulo 6; starting at 4 with
								// slots 4 and 5 busy, the probes go 4, 5, 0. After avatars.length
								// probes it gives up.
								int tries = 0;
								boolean added;
								while(true)
								{
									if(tries >= activity.avatars.length)
									{
										added = false;
										break;
									}
									if(activity.avatars[index].getVisibility() != View.GONE)
									{
										index = (index + 1) % 6;
										tries++;
										continue;
									}
									newPeer.slot = index;
									activity.peerMap.put(activity.avatars[index], newPeer);
									activity.avatars[index].setVisibility(View.VISIBLE);
									activity.nameLabels[index].setVisibility(View.VISIBLE);
									activity.nameLabels[index].setText(newPeer.userName);
									// The stored photo is looked up by device id and is 0 when no
									// friend matches, while the avatar shows the default bitmap
									// either way.
									Cursor cursor = activity.getContentResolver().query(FriendsContract.CONTENT_URI, null, "device_id = ? ", new String[] {
										newPeer.deviceId
									}, null);
									if(cursor != null && cursor.moveToFirst())
										newPeer.photo = cursor.getInt(cursor.getColumnIndex("photo"));
									else
										newPeer.photo = 0;
									activity.avatars[index].setImageBitmap(activity.defaultAvatar());
									if(cursor != null)
										cursor.close();
									// When each drop-in ends, the same slot's view wobbles.
									final int slot = index;
									YoYo.with(Techniques.DropOut).duration(1000L).withListener(new Animator.AnimatorListener() {

										@Override
										public final void onAnimationStart(Animator animator)
										{
										}

										@Override
										public final void onAnimationRepeat(Animator animator)
										{
										}

										@Override
										public final void onAnimationEnd(Animator animator)
										{
											YoYo.with(Techniques.Wobble).duration(1000L).playOn(activity.avatars[slot]);
										}

										@Override
										public final void onAnimationCancel(Animator animator)
										{
										}
									}).playOn(activity.avatars[index]);
									YoYo.with(Techniques.DropOut).duration(1000L).withListener(new Animator.AnimatorListener() {

										@Override
										public final void onAnimationStart(Animator animator)
										{
										}

										@Override
										public final void onAnimationRepeat(Animator animator)
										{
										}

										@Override
										public final void onAnimationEnd(Animator animator)
										{
											YoYo.with(Techniques.Wobble).duration(1000L).playOn(activity.nameLabels[slot]);
										}

										@Override
										public final void onAnimationCancel(Animator animator)
										{
										}
									}).playOn(activity.nameLabels[index]);
									added = true;
									break;
								}
								// A placement found before the last probe ends the peer loop, so
								// further new peers wait for a later message.
								if(added && tries < activity.avatars.length - 1)
									break;
								ImageView[] views = activity.avatars;
							}
						}
					}
					break;

				case 2:
					// Tracing from 0 gives none, dot1, dot2, dot3, none, dot1 and so on. Because
					// case 1 resets step to 1 before the increment, step stays between 1 and 5
					// after the first pass.
					switch(step % 4)
					{
						case 1:
							activity.dot1.startAnimation(activity.fadeAnim);
							step = 1;
							break;

						case 2:
							activity.dot2.startAnimation(activity.fadeAnim);
							break;

						case 3:
							activity.dot3.startAnimation(activity.fadeAnim);
							break;

						default:
							break;
					}
					step = step + 1;
					break;

				case 3:
					{
						EventLogger.log("renvania", "connect_1");
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("type", 17);
						activity.startActivity(intent);
						break;
					}

				default:
					break;
			}
			return;
		}
		// Reached only when the weak reference is cleared; nulling both tasks leaves later
		// messages nothing to cancel.
		if(activity.searchTask != null)
		{
			activity.searchTask.cancel();
			activity.searchTask = null;
		}
		if(activity.scanTask != null)
		{
			activity.scanTask.cancel();
			activity.scanTask = null;
		}
	}


}
