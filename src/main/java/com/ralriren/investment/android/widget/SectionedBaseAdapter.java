/*
 * Maps a flat list of rows onto sections, where each section takes one header row followed by
 * getCountForSection(i) item rows. getSectionForPosition and getSectionHeaderPosition walk the
 * sections adding up their sizes, and the index inside a section is the offset from its header
 * minus one. getItem, getItemId, getItemViewType and getView all go through these lookups. The
 * subclass's counts are read again on every call, so each lookup costs time linear in the number
 * of sections.
 */
package com.ralriren.investment.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hack.Hack;
import com.ralriren.investment.android.patch.PatchVerifier;

/**
 * A list adapter made of sections, each a header row followed by its items. Subclasses answer per
 * section; the flat list positions are worked out here. The originalPosition given to the view
 * methods is the row's position in this adapter.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public SectionedBaseAdapter() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {
            }
        }
    }

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int originalPosition, int section, int position,
                                     View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int originalPosition, int section, View convertView,
                                              ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 is the header row; sections of 2 and 0 items give 3 + 1 = 4 rows.
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    /**
     * The section holding position, or -1 past the end.
     */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // end is exclusive; with sections of 2 and 3 items, section 0 covers positions 0 to 2,
            // section 1 covers 3 to 6, and position 7 matches neither and yields -1.
            int end = start + getCountForSection(i) + 1;
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * The adapter position of a section's header row.
     */
    public int getSectionHeaderPosition(int section) {
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += getCountForSection(i) + 1;
        }
        return position;
    }

    /**
     * The index of the item at position within its section; -1 for a header row.
     */
    public int getPositionInSectionForPosition(int position) {
        int section = getSectionForPosition(position);
        // With sections of 2 and 3 items, position 5 lies in section 1 whose header is at 3,
        // giving 5 - 3 - 1 = 1; at the header itself the same sum gives -1.
        return section < 0 ? -1 : position - getSectionHeaderPosition(section) - 1;
    }

    public boolean isSectionHeader(int position) {
        int section = getSectionForPosition(position);
        return section >= 0 && getSectionHeaderPosition(section) == position;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        // Headers and positions past the end answer null without calling the subclass, so
        // getItem(section, position) only ever gets an index inside its section.
        return section < 0 || isSectionHeader(position) ? null
                : getItem(section, getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        int section = getSectionForPosition(position);
        // Headers and positions past the end get id 0 rather than reaching the subclass.
        return section < 0 || isSectionHeader(position) ? 0
                : getItemId(section, getPositionInSectionForPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // The two types are 0 and 1, which keeps them inside the 0 to count-1 range the framework
        // expects.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_SECTION_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        // A header row has no index inside its section, so only the item branch computes one.
        if (isSectionHeader(position)) {
            return getSectionHeaderView(position, section, convertView, parent);
        }
        return getItemView(position, section, getPositionInSectionForPosition(position),
                convertView, parent);
    }
}
