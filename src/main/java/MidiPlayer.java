/*
 * Static MIDI music player that keeps a single shared Player. loadTracks must run first, reading
 * each resource in trackIds into trackData. play then turns an external id into a trackData index
 * through the pairs in trackMap. It either stops, resumes, or builds and starts a looping player
 * at volume 50, and it remembers the requested id in currentTrack.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer
{
	private static boolean  shouldPlay= false;
	private static Player player;
	private static int currentTrack = -1;
	private static byte[][] trackData;
	/**
	 * Resources are read in this order, so trackData[i] always holds the bytes of resource
	 * trackIds[i].
	 */
	private static int[] trackIds = new int[]{0, 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17};
	public static final int trackCount = trackIds.length;


	/**
	 * Flat pairs of id and trackData index: (1,0), (2,1), (3,2), (100,3), (101,4) and so on up to
	 * (114,17). Id 0 has no pair, so findTrack(0) returns -1.
	 */
	public static int[] trackMap = new int[] 
	{  
		1,
	    0,
		2,
		1,
		3,
		2,
		100,
		3,
		101,
		4,
		102,
		5,
		103,
		6,
		104,
		7,
	    105,
		8,
		106,
		9,
		107,
		10,
		108,
		11,
		109,
		12,
		110,
		13,
		111,
		14,
		112,
		15,
		113,
		16,
		114,
		17
		};
	
	public static final int trackMapLength = trackMap.length;

	/**
	 * The result is always 1; each call reloads every track into a new array.
	 */
	public static final int loadTracks()
	{
		trackData = new byte[trackCount][];

		for (int i = 0; i < trackCount; i++)
			trackData[i] = ResourceLoader.loadResource(trackIds[i]);

		return 1;
	}

	/**
	 * Only even positions are compared, so an index value is never matched as an id. The first
	 * pair that matches wins, and -1 means the id is not mapped.
	 */
	private static final int findTrack(int id)
	{
		for (int i = 0; i < trackMapLength; i += 2)
		{
			if (id == trackMap[i])
				return trackMap[i + 1];
		}
		return -1;
	}

	/**
	 * stop, deallocate and close each run only while the state is not CLOSED. A MediaException from
	 * stop is ignored. player is always null afterwards.
	 */
	public static final void stopPlayer()
	{

		if (player != null)
		{

			try
			{
				if (player.getState() != Player.CLOSED)
					player.stop();
			}
			catch (MediaException err)
			{
			}
			if (player.getState() != Player.CLOSED)
				player.deallocate();
			if (player.getState() != Player.CLOSED)
				player.close();
			player = null;
		}
	}

	public static final int getStatus()
	{
		return 0;
	}

	public static final void play(int trackId, int loop)
	{
		// A player that was closed elsewhere is dropped here, so the code below builds a fresh one
		// instead of touching a closed player.
		if ((player != null && (player.getState() == Player.CLOSED)) )
			{
		  player = null;
			}

		int trackNum = findTrack(trackId);
		
		// Id 0 stops playback, forgets the current track and returns. A mapped id other than the
		// current one stops the old player first.
		if (trackId == 0 || (trackNum != -1 && trackId != currentTrack))
		{
			stopPlayer();

			if (trackId == 0)
			{
				currentTrack = -1;
				return;
			}
		}
		try
		   {
				 // Asking again for the current track 100, 101 or 104 does nothing more. Asking
				 // again for any other current track resumes the player if it is not already
				 // started.
				 if ( (trackId == 100 && currentTrack == 100) || (trackId == 101 && currentTrack == 101) || (trackId == 104 && currentTrack == 104))
			     {
					shouldPlay  = false;
				 }
			     else{ shouldPlay = true; }
	
				ByteArrayInputStream str = new ByteArrayInputStream(trackData[trackNum]);
				if(shouldPlay)
				{
				if(player!=null)
				{
				if(player.getState()!=Player.STARTED)
				{
				if(trackId!=currentTrack)
				{
	              try{					
  			     player.close();
  				  player = null;
					
				  player = Manager.createPlayer(str, "audio/midi");
				  player.setLoopCount(loop);
				  player.prefetch();
				  player.realize();
				  VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                  vc.setLevel(50);
				  player.start();
				       }
	               finally{str.close();}
			      }
				else
				{
					try{
						   VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			                vc.setLevel(50);
					        player.start();
				         }
					finally{str.close();}
				}
				}
				}
				else
				{
					// This branch runs when there is no player, either on the first call or after
					// stopPlayer. The steps go create, set loop count, prefetch, realize, set
					// volume, start, and the stream is closed in finally whatever happens.
					try{
						player = Manager.createPlayer(str, "audio/midi");
						player.setLoopCount(loop);
						player.prefetch();
						player.realize();
						VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
		                vc.setLevel(50);
						player.start();
						         }
						finally{ str.close();}
				}
				}
			}

        catch (Throwable t)
		{
		}
		// This line is also reached after any error absorbed by the Throwable catch, so
		// currentTrack takes trackId even when nothing started.
		currentTrack = trackId;
	}
	
}
