/*
 * Bottom sheet that lists title strings in a RecyclerView and reports the tapped index to a
 * TitleListener, then closes. The titles travel through the fragment arguments under "item_count",
 * which keeps them across recreation, and the adapter reads them back in onViewCreated. The
 * listener is resolved in onAttach, from the host context first and the parent fragment second,
 * and cleared in onDetach.
 */
package com.prineto.project.talkwoo.editprofile.addcontents;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prineto.project.talkwoo.R;

import java.util.ArrayList;
import java.util.List;

public class AddContentTitleBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    public TitleListener listener;

    public static AddContentTitleBottomSheet newInstance(List<String> titles) {
        AddContentTitleBottomSheet fragment = new AddContentTitleBottomSheet();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because Bundle.putStringArrayList accepts only that type.
        bundle.putStringArrayList("item_count", new ArrayList<>(titles));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_content_title_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The inflated layout's root must be a RecyclerView, or this cast throws.
        RecyclerView recyclerView = (RecyclerView) view;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // The divider follows the layout manager's orientation, which is vertical by default.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.divider_gray));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ContentTitleAdapter(getArguments().getStringArrayList("item_count")));
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is checked before the parent fragment; AddContentDialogFragment
        // qualifies as parent when it shows this sheet through its child fragment manager.
        if (context instanceof TitleListener) {
            listener = (TitleListener) context;
        } else {
            if (getParentFragment() instanceof TitleListener) {
                listener = (TitleListener) getParentFragment();
            } else {
                // Attaching fails when neither the host nor the parent implements TitleListener.
                throw new ClassCastException("parent must implement Listener");
            }
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener makes any click after detach do nothing.
        listener = null;
        super.onDetach();
    }

    public interface TitleListener {
        void onTitleSelected(int position);
    }

    /**
     * Declared as an inner class so clicks can reach the sheet's listener and dismiss.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public TitleViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.add_content_title_item, parent, false));
            textView = itemView.findViewById(R.id.text);
            textView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (listener != null) {
                // The adapter position is an index into the list from the arguments, which matches
                // the parent's titles list, so the parent can look the title up by it.
                listener.onTitleSelected(getAdapterPosition());
                dismiss();
            }
        }
    }

    public class ContentTitleAdapter extends RecyclerView.Adapter<TitleViewHolder> {

        /**
         * The list read back from the arguments in onViewCreated.
         */
        private final List<String> data;

        public ContentTitleAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(TitleViewHolder holder, int position) {
            holder.textView.setText(data.get(position));
        }

        @Override
        public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
    }
}
