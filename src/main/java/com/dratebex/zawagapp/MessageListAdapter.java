/*
 * Renders a chat conversation as a RecyclerView list, choosing a sent or received row layout by
 * comparing each message's sender with the current user's id. Each holder's bind sets the time,
 * colours and text, then passes the text view to DealWithAttachment, which may rewrite the text
 * and always installs the link click handler. Link clicks either open the browser directly or, in
 * an admin conversation, first fetch an upgrade token and open a tokenized URL. The static
 * ClickTOGoUpgrade flag and the IsTalkingWithAdmin field are set from outside and read only when
 * the user taps.
 */
package com.dratebex.zawagapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratebex.zawagapp.LibsG.General.GeneralFunctions;
import com.dratebex.zawagapp.LibsG.General.MyProperties;
import com.dratebex.zawagapp.LibsG.General.ServerCallback;
import com.dratebex.zawagapp.LibsG.TextViewLinkHandler;
import com.dratebex.zawagapp.Model.UpgradeModel;
import com.dratebex.zawagapp.View.MSGViewCellData;
import com.vanniktech.emoji.EmojiTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<MSGViewCellData> mMessageList;
    /**
     * Static, so one value is shared by every adapter instance; it is read at tap time, so
     * changing it affects rows that are already bound.
     */
    public static boolean ClickTOGoUpgrade = false;
    /**
     * When true, links containing "Client/" go through the token flow in
     * CheckIfNeedPermForGoBrowser instead of opening directly.
     */
    public boolean IsTalkingWithAdmin = false;

    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private GeneralFunctions gnClass;
    /**
     * Read once in the constructor; if the stored user info has no "id", it stays null, and every
     * message is then treated as received because equals(null) is false.
     */
    private String MyUserID;


    public MessageListAdapter(Context context, ArrayList<MSGViewCellData> messageList) {
        mContext = context;
        mMessageList = messageList;
        gnClass = new GeneralFunctions(mContext);
        try {
            MyUserID = gnClass.UserInfo().getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        MSGViewCellData message = mMessageList.get(position);
        // FromID must be non-null here, or a NullPointerException is thrown while the list lays
        // out.
        if (message.FromID.equals(MyUserID)) {
            // If the current user is the sender of the message
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            // If some other user sent the message
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msgview_sent, parent, false);
            return new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.msgview_received, parent, false);
            return new ReceivedMessageHolder(view);
        }

        return null;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MSGViewCellData message = mMessageList.get(position);
        System.out.println(message.MSGBody + " - " + message.Attachment);
        // The holder's view type was set by RecyclerView from getItemViewType, so each cast
        // matches the class built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).bind(message);
                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((ReceivedMessageHolder) holder).bind(message);
        }
    }

    private class SentMessageHolder extends RecyclerView.ViewHolder {
        EmojiTextView messageText;
        TextView timeText;
        TextView IconStatus;

        SentMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            IconStatus = itemView.findViewById(R.id.IconStatus_MSGCell);

            // The listener is attached once per holder, not per bind, so recycled rows keep it and
            // the flag is checked only when the icon is tapped.
            IconStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickTOGoUpgrade) {
                        Intent intent = new Intent(mContext, UpgradeMain.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        void bind(MSGViewCellData message) {
            timeText.setText(TimeFix(message));

            messageText.setTextColor(mContext.getResources().getColor(R.color.ChatManTextColor));
            IconStatus.setTextColor(mContext.getResources().getColor(R.color.ChatManTextColor));
            timeText.setTextColor(mContext.getResources().getColor(R.color.ChatManTextColor));

            // Subject must be non-null; for Subject "Hi" and body "Text" the view shows "Hi" and
            // "Text" on two lines, and an empty Subject shows only the body.
            if (!message.Subject.isEmpty()) {
                messageText.setText(message.Subject + "\n" + message.MSGBody);
            } else {
                messageText.setText(message.MSGBody);
            }

            // When an attachment is present, this call replaces the text set just above.
            DealWithAttachment(message, messageText);
            ((MSGView) mContext).SentStatusTranslate(message.ReadStatus, IconStatus);
        }
    }

    private class ReceivedMessageHolder extends RecyclerView.ViewHolder {
        EmojiTextView messageText;
        TextView timeText;
        TextView nameText;
        ImageView profileImage;
        TextView IconStatus;

        ReceivedMessageHolder(View itemView) {
            super(itemView);

            messageText = itemView.findViewById(R.id.text_message_body);
            timeText = itemView.findViewById(R.id.text_message_time);
            IconStatus = itemView.findViewById(R.id.IconStatus_MSGCell);
        }

        void bind(MSGViewCellData message) {
            timeText.setText(TimeFix(message));

            messageText.setTextColor(mContext.getResources().getColor(R.color.ChatWomanTextColor));
            IconStatus.setTextColor(mContext.getResources().getColor(R.color.ChatWomanTextColor));
            timeText.setTextColor(mContext.getResources().getColor(R.color.ChatWomanTextColor));

            if (!message.Subject.isEmpty()) {
                messageText.setText(message.Subject + "\n" + message.MSGBody);
            } else {
                messageText.setText(message.MSGBody);
            }

            DealWithAttachment(message, messageText);
            // Received rows never show the read status icon.
            IconStatus.setVisibility(View.GONE);
        }
    }

    private void DealWithAttachment(MSGViewCellData message, EmojiTextView messageText) {
        // In the attachment branch, the text is rebuilt from MSGBody alone, so any Subject shown
        // earlier is dropped.
        if (!message.Attachment.isEmpty()) {
            // Encoding the attachment and the body keeps their characters from being parsed as
            // HTML tags or breaking the href attribute quotes.
            String encodedAttachment = TextUtils.htmlEncode(message.Attachment);
            String attachedMSG = "<a href=\"" + encodedAttachment + "\" >\uD83D\uDCCE</a>";
            messageText.setAutoLinkMask(0);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            // If the body already contains the marker character pair, only the attachment link is
            // shown; otherwise the body comes first and the link follows on a new line.
            messageText.setText(Html.fromHtml(!message.MSGBody.contains("\uD83D\uDCCE") ? (TextUtils.htmlEncode(message.MSGBody) + "<br> " + attachedMSG) : attachedMSG));
        } else {
            // Without an attachment, plain web and email addresses in the text are turned into
            // clickable spans.
            Linkify.addLinks(messageText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        }
        // This handler is set last in both branches, so it replaces the LinkMovementMethod set
        // above, and every link click is routed through it.
        messageText.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String urlString) {
                // A true result means the asynchronous token request has taken over opening the
                // URL.
                if (CheckIfNeedPermForGoBrowser(urlString)) {
                    return;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                try {
                    // If no activity can handle the URL, the exception is swallowed and the click
                    // does nothing.
                    messageText.getContext().startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });
    }

    private String TimeFix(MSGViewCellData message) {
        // SentDate is Unix seconds held as a string; a non-numeric value throws
        // NumberFormatException. For example, "3600" becomes 3,600,000 ms.
        long unixSeconds = Integer.parseInt(message.SentDate);
        //convert seconds to milliseconds
        Date date = new Date(unixSeconds * 1000L);
        // format of the date
        String pat = "hh:mm aa";
        // Only IsChat equal to "0" adds the date; a null or any other value shows the time alone.
        if (message.IsChat != null) {
            if (message.IsChat.equals("0")) {
                pat = "dd/MM/yyyy    hh:mm aa";
            }
        }
        // The format uses the device's default locale and time zone.
        SimpleDateFormat jdf = new SimpleDateFormat(pat);
        return jdf.format(date);
    }

    private boolean CheckIfNeedPermForGoBrowser(String urlString) {
        // Only applies when talking with the admin and the link contains "Client/"; all other
        // links return false and open directly.
        if (IsTalkingWithAdmin && urlString.contains("Client/")) {
            // The request runs asynchronously and true is returned at once, so the browser opens
            // only when onSuccess runs, and never if the request fails.
            new UpgradeModel(mContext).GetUpgradeToken(new ServerCallback() {
                @Override
                public void onSuccess(String resultOfFunction, JSONObject resObj) {
                    String OpenUrlStr = urlString;
                    String UPToken = resObj.optString("RandToken");
                    // Upgrade links are replaced entirely by the redirect endpoint built from
                    // BaseURL, rather than kept with their own path.
                    if (urlString.contains("Users/UPGrade")) {
                        OpenUrlStr = MyProperties.getInstance().BaseURL + "/API/UpgradeRedirect/?UPToken=" + UPToken + "&ByDevice=3";
                    }
                    // A separator is chosen so the token joins any existing query. For example,
                    // "…/Client/x" becomes "…/Client/x?UPToken=T&ByDevice=3", and "…/Client/x?a=1"
                    // gets "&UPToken=T&ByDevice=3" appended.
                    OpenUrlStr += OpenUrlStr.contains("?") ? ("&UPToken=" + UPToken + "&ByDevice=3") : ("?UPToken=" + UPToken + "&ByDevice=3");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(OpenUrlStr));
                    try {
                        mContext.startActivity(browserIntent);
                    } catch (Exception e) {
                    }
                }
            });
            return true;
        }
        return false;
    }
}
