/*
 * Flattens a list of sections into one RecyclerView position space, where each section adds one
 * header row when its title is non-empty, then one row per object. Positions are mapped back by
 * walking the sections in order and summing their row counts, so each lookup takes time linear in
 * the number of sections. Subclasses create the holders and supply the two bind methods; this
 * class picks header or item for each position and reports insertions when a section is added.
 */
package com.dalratro.mysizeid.model.adapters;

import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiTypeAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int VIEW_TYPE_HEADER = 1;
    protected static final int VIEW_TYPE_ITEM = 2;

    private List<Section<T>> sectionsList;

    public static class Section<T> {
        String headerTitle;
        List<T> objects;

        public Section(String headerTitle, List<T> objects) {
            this.headerTitle = headerTitle;
            this.objects = objects;
        }

        int getItemsCount() {
            // Counts rows live from the title and list, so editing the objects list shifts
            // positions without any notification; a null list counts as zero.
            return (headerTitle.isEmpty() ? 0 : 1) + (objects == null ? 0 : objects.size());
        }

        public void add(List<T> additionalObjects) {
            this.objects.addAll(additionalObjects);
        }

        /**
         * Empties the old list object before dropping it, so any other holder of that list sees it
         * empty.
         */
        public void replace(List<T> objects) {
            this.objects.clear();
            this.objects = objects;
        }
    }

    public MultiTypeAdapter() {
        sectionsList = new ArrayList<>();
    }

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, Section<T> section);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, Section<T> section, int index);

    public void clear() {
        sectionsList.clear();
        notifyDataSetChanged();
    }

    /**
     * The range is computed after the add, so it sits at the end: with 3 earlier rows and a
     * section titled A holding 2 objects, rows 3 to 5 are reported inserted, a count of 3.
     */
    public void addSection(Section<T> section) {
        sectionsList.add(section);
        Range sectionRange = getSectionRange(section);
        notifyItemRangeInserted(
                sectionRange.getLower(),
                sectionRange.getUpper() - sectionRange.getLower()
        );
    }

    /**
     * Matches by identity, not equals, and returns a lower-inclusive, upper-exclusive range, or
     * null if the section is not in the list.
     */
    private Range getSectionRange(Section<T> wantedSection) {
        int previousSectionsCount = 0;
        for (Section<T> section : sectionsList) {
            if (section == wantedSection) {
                return new Range(
                        previousSectionsCount,
                        previousSectionsCount + section.getItemsCount()
                );
            }
            previousSectionsCount += section.getItemsCount();
        }

        return null;
    }

    /**
     * Finds the section whose half-open range holds the position and returns null past the last
     * row; empty sections span zero rows and are never chosen.
     */
    private Pair<Section<T>, Range> getSectionAndRange(int requestedPosition) {
        int previousSectionsCount = 0;
        for (Section<T> section : sectionsList) {
            if (previousSectionsCount <= requestedPosition &&
                    previousSectionsCount + section.getItemsCount() > requestedPosition) {
                return new Pair<>(section,
                        new Range(
                                previousSectionsCount,
                                previousSectionsCount + section.getItemsCount()
                        )
                );
            }
            previousSectionsCount += section.getItemsCount();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<Section<T>, Range> pair = getSectionAndRange(position);
        Section<T> section = pair.first;
        Range range = pair.second;

        if (range.contains(position)) {
            int positionWithinRange = position - range.getLower();
            if (positionWithinRange == 0 && !section.headerTitle.isEmpty()) {
                onBindHeaderViewHolder(holder, section);
            } else {
                // Subtracts the header row when present: a titled section spanning 3 to 6 maps
                // position 4 to item 0 and 5 to item 1, while an untitled one maps its first
                // position to item 0.
                int itemIndex = positionWithinRange - (section.headerTitle.isEmpty() ? 0 : 1);
                onBindItemViewHolder(holder, section, itemIndex);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Pair<Section<T>, Range> pair = getSectionAndRange(position);
        Section<T> section = pair.first;
        Range range = pair.second;
        int positionWithinRange = position - range.getLower();
        // Uses the same header rule as binding, so the type returned here matches the bind method
        // chosen for that position.
        if (positionWithinRange == 0 && !section.headerTitle.isEmpty()) {
            return VIEW_TYPE_HEADER;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        for (Section<T> section : sectionsList) {
            itemCount += section.getItemsCount();
        }
        return itemCount;
    }

    private static class Range {
        private final int mLower;
        private final int mUpper;

        public Range(int lower, int upper) {
            mLower = lower;
            mUpper = upper;

            // The fields are assigned before this check, but the throw stops construction so no
            // range with lower above upper is returned.
            if (lower > upper) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public int getLower() {
            return mLower;
        }

        public int getUpper() {
            return mUpper;
        }

        public boolean contains(int pos) {
            // Inclusive at both ends, unlike the half-open ranges built above, so a range from
            // getSectionAndRange always contains its position.
            return pos >= mLower && pos <= mUpper;
        }
    }
}
