// Stand-in for emojicon's EmojiconGridFragment (com.rockerhieu.emojicon), on the support Fragment: a grid of
// emoji built in code. A click goes to the nearest parent fragment, else the activity, that implements
// OnEmojiconClickedListener.
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final String ARG_FIRST = "first_code_point";
    private static final String ARG_LAST = "last_code_point";

    /** A grid of the emoji with code points from first to last. */
    public static EmojiconGridFragment newInstance(int firstCodePoint, int lastCodePoint) {
        EmojiconGridFragment f = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FIRST, firstCodePoint);
        args.putInt(ARG_LAST, lastCodePoint);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final List<Emojicon> emojis = new ArrayList<>();
        for (int cp = args.getInt(ARG_FIRST, 0x1F600); cp <= args.getInt(ARG_LAST, 0x1F64F); cp++) {
            emojis.add(Emojicon.fromCodePoint(cp));
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Emojicon getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                v.setGravity(Gravity.CENTER);
                v.setTextSize(26);
                v.setPadding(0, 12, 0, 12);
                v.setText(emojis.get(position).getEmoji());
                return v;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnEmojiconClickedListener l = EmojiconsFragment.findListener(EmojiconGridFragment.this,
                        OnEmojiconClickedListener.class);
                if (l != null) {
                    l.onEmojiconClicked(emojis.get(position));
                }
            }
        });
        return grid;
    }
}
