package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The app menu: one level at a time, built by the callback each time it is shown. After a
 * selection the menu shows the level the callback asks for next when it returned true with
 * rebuild set, stays as it is with keepOpen, and otherwise closes unless closeOnSelect was
 * cleared. BACK in a level that set rebuild goes to the level the callback builds next.
 */
public class OptionsMenu
{
    public interface Callback
    {
        /** Adds the items of the current level. */
        public boolean buildMenu(OptionsMenu menu);

        /** Runs the item's action; true to let the menu show the level set up for it. */
        public boolean onMenuItemSelected(OptionsMenu menu, Item item);
    }

    /** Bit of menuFlags: the item leads to a group of settings and shows in bold. */
    public static final int GROUP_FLAG = 2;

    public class Item
    {
        public int id;
        public String title;
        public boolean checkable, checked, enabled = true, opensSubmenu;
        public int tint, menuFlags, iconRes;

        public Item(int id, String title)
        {
            this.id = id;
            this.title = title;
        }

        public void setIcon(int res)
        {
            iconRes = res;
        }
    }

    public final Activity activity;
    public final Callback callback;
    public final ArrayList<Item> items = new ArrayList<Item>();
    public AlertDialog dialog;
    public ArrayAdapter<Item> adapter;

    public boolean open, rebuild, keepOpen, closeOnSelect = true;

    public <T extends Activity & Callback> OptionsMenu(T activity)
    {
        this.activity = activity;
        this.callback = activity;
    }

    public Item addItem(int id, String title)
    {
        Item item = new Item(id, title);
        items.add(item);
        return item;
    }

    /** Builds the current level and shows it; does nothing while the menu is open. */
    public void show()
    {
        if(open)
            return;

        build();

        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<Item>(activity, 0, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                return itemView(getItem(position), parent);
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                select(items.get(position));
            }
        });

        dialog = new AlertDialog.Builder(activity).setView(list).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface d)
            {
                // BACK from a submenu goes up a level
                if(rebuild)
                {
                    open = false;
                    show();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface d)
            {
                if(d == dialog)
                    open = false;
            }
        });
        open = true;
        dialog.show();
    }

    /** Closes the menu. */
    public void dismiss()
    {
        if(dialog != null)
            dialog.dismiss();
        open = false;
    }

    /** What a click on the item does. A disabled item does nothing. */
    public void select(Item item)
    {
        if(!item.enabled)
            return;

        if(item.checkable)
            item.checked = !item.checked;

        closeOnSelect = true;

        boolean handled = callback.onMenuItemSelected(this, item);

        if(handled && rebuild)
        {
            // Next level in place
            build();
            adapter.notifyDataSetChanged();
        }
        else if(keepOpen || !closeOnSelect)
            adapter.notifyDataSetChanged();
        else
            dismiss();
    }

    void build()
    {
        items.clear();
        rebuild = false;
        callback.buildMenu(this);
    }

    View itemView(Item item, ViewGroup parent)
    {
        TextView view = (TextView)LayoutInflater.from(activity).inflate(item.checkable
            ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1,
            parent, false);

        view.setText(item.opensSubmenu ? item.title + "  \u203a" : item.title);
        view.setTypeface(null, (item.menuFlags & GROUP_FLAG) != 0 ? Typeface.BOLD : Typeface.NORMAL);

        if(item.checkable)
            ((CheckedTextView)view).setChecked(item.checked);

        if(item.iconRes != 0)
        {
            Drawable icon = activity.getDrawable(item.iconRes).mutate();

            if(item.tint != 0)
                icon.setColorFilter(item.tint, PorterDuff.Mode.SRC_IN);

            view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            view.setCompoundDrawablePadding(16);
        }

        view.setEnabled(item.enabled);
        return view;
    }
}
