package com.belveria.wear;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvelin.libs.app.App;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class is used for sending messages to wear devices.
 *
 * To send a message to a wear device, you must use the method sendMessageAsync(String, Bundle). It sends your message asynchronously to
 * every connected wear device.
 *
 * To be warned that a message has been sent to a wear device, add an OnWearCommunicationListener by using the method
 * setOnWearCommunicationListener(OnWearCommunicationListener).
 *
 */
public class WearCommunicator
{
    static private WearCommunicator __INSTANCE;

    private OnWearCommunicationListener mListener;
    private Handler mCommunicatorHandler;

    public static WearCommunicator instance()
    {
        if(__INSTANCE == null)
        {
            __INSTANCE = new WearCommunicator();
        }
        return __INSTANCE;
    }

    private WearCommunicator()
    {
        // new Handler() binds to the looper of the calling thread. The first instance() call must
        // come from a looper thread such as the main thread, and listener callbacks run there.
        mCommunicatorHandler = new Handler();

        // Pick up local broadcasts with the SEND action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        WearBroadcastReceiver receiver = new WearBroadcastReceiver();
        LocalBroadcastManager.getInstance(App.getApplication()).registerReceiver(receiver, filter);
    }

    public void setOnWearCommunicationListener(OnWearCommunicationListener listener)
    {
        mListener = listener;
    }

    private byte[] convertBundleToByteArray(Bundle bundle)
    {
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    private Bundle convertByteArrayToBundle(byte[] data)
    {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end; without the rewind readBundle would find
        // nothing.
        parcel.setDataPosition(0);
        return parcel.readBundle(getClass().getClassLoader());
    }

    /**
     * A new thread per call, because Tasks.await blocks and must not run on the main thread.
     */
    public void sendMessageAsync(final String path, final Bundle bundle)
    {
        new CommunicationThread(path, bundle).start();
    }

    class CommunicationThread extends Thread
    {
        String path;
        Bundle message;

        CommunicationThread(String path, Bundle message)
        {
            this.path = path;
            this.message = message;
        }

        public void run()
        {
            Task<List<Node>> wearableList =
                    Wearable.getNodeClient(App.getApplication().getApplicationContext()).getConnectedNodes();

            List<Node> nodes = null;
            try
            {
                nodes = Tasks.await(wearableList);
                // An empty node list sends nothing and fires no callback.
                for (Node node : nodes)
                {
                    Task<Integer> sendMessageTask =
                            Wearable.getMessageClient(App.getApplication())
                                    .sendMessage(node.getId(), path, convertBundleToByteArray(message));

                    try
                    {
                        Tasks.await(sendMessageTask);
                        // Fires once per node that accepted the message, so two watches give two
                        // callbacks.
                        warnOnWearCommunicationSent(path, message);
                    }
                    catch (ExecutionException e)
                    {
                        // Sending to this node failed; go on with the next one.
                    }
                    catch (InterruptedException e)
                    {
                        // Sending to this node was interrupted; go on with the next one.
                    }
                }

            }
            catch (ExecutionException e)
            {
                // Connected nodes could not be retrieved; nothing is sent.
            }
            catch (InterruptedException e)
            {
                // Interrupted while retrieving connected nodes; nothing is sent.
            }
        }
    }

    private void warnOnWearCommunicationSent(final String path, final Bundle bundle)
    {
        mCommunicatorHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // mListener is read when the runnable runs, so a listener set after sending still
                // gets the callback.
                if(mListener != null)
                {
                    mListener.onWearCommunicationSent(path, bundle);
                }
            }
        });
    }

    public interface OnWearCommunicationListener
    {
        void onWearCommunicationSent(String path, Bundle message);

        void onWearCommunicationReceived(String path, Bundle message);
    }

}
