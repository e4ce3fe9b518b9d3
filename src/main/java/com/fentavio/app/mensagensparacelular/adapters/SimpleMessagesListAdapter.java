/*
 * Turns Message objects into list rows built from mensagem_item_list. Each row shows the message
 * text, the category name in upper case when enabled, and a status strip colored by the message's
 * flags. In the free version, text and category of plus messages are drawn gray. Item ids are the
 * messages' own ids.
 */
package com.fentavio.app.mensagensparacelular.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.VersionManager;
import com.fentavio.app.mensagensparacelular.persistence.Message;

import java.util.List;
import java.util.Locale;

public class SimpleMessagesListAdapter extends ArrayAdapter<Message> {

    /**
     * Every status color resource that getStatusColorResId can return.
     */
    public static final int[] STATUS_COLORS = new int[] { R.color.status_new, R.color.status_favorite,
            R.color.status_used, R.color.status_none };

    /**
     * This field is static, so each new adapter overwrites it, always with the same text_color
     * resource.
     */
    private static int mTextColor;

    private boolean mShowCategoryName;

    public SimpleMessagesListAdapter(Context context, List<Message> mensagens,
            boolean showCategoryName) {
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // superclass one.
        super(context, 0, mensagens);

        mShowCategoryName = showCategoryName;

        mTextColor = getContext().getResources().getColor(R.color.text_color);
    }

    @Override
    public long getItemId(int position) { // mapear para o metodo do banco
        // Item ids come from the message's id field, so list ids match stored messages.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is nothing to recycle; a recycled row has all the
        // fields below set again.
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.mensagem_item_list, null);

        Message message = getItem(position);

        TextView text = (TextView) convertView.findViewById(R.id.txt_msg);
        text.setText(message.toString());

        final TextView category = (TextView) convertView.findViewById(R.id.txt_category);
        // Locale.US keeps the upper-casing the same whatever the device language is.
        category.setText(message.getCategoryName().toUpperCase(Locale.US));
        category.setVisibility(mShowCategoryName ? View.VISIBLE : View.GONE);
        
        // In the plus version text colors are left untouched.
        if (!VersionManager.isPlus()) {
            text.setTextColor(message.isPlus() ? Color.GRAY : mTextColor);
            category.setTextColor(message.isPlus() ? Color.GRAY : mTextColor);
        }

        // Set cor especifica do status da mensagem
        final View statusView = convertView.findViewById(R.id.status);
        statusView.setBackgroundResource(getStatusColorResId(message));

        return convertView;
    }

    /**
     * Priority is favorite, then used, then new. For example, a message that is both favorite and
     * used gets status_favorite, and one with none of the three flags gets status_none.
     */
    public static int getStatusColorResId(Message message) {
        return message.favorite ? R.color.status_favorite : (message.used ? R.color.status_used
                : (message.isNew ? R.color.status_new : R.color.status_none));
    }

    public void setShowCategoryName(boolean showCategoryName) {
        // Affects only rows drawn after the call; rows already on screen keep their visibility
        // until redrawn.
        mShowCategoryName = showCategoryName;
    }
}
