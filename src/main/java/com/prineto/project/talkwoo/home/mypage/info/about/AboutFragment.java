/*
 * Shows the about string array as a vertical RecyclerView list with dividers. onCreateView
 * inflates the layout and lets ButterKnife fill rv_about and aboutLabels. It then hands the labels
 * to AboutListAdapter, which renders each row and handles its click. onDestroyView releases the
 * bindings.
 */
package com.prineto.project.talkwoo.home.mypage.info.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.project.talkwoo.R;

public class AboutFragment extends Fragment {
    /**
     * Holds the binding returned in onCreateView. Before that it is null, and unbind on it may run
     * only once per bind.
     */
    public Unbinder unbinder;

    @BindView(R.id.rv_about)
    public RecyclerView rv_about;


    @BindArray(R.array.about)
    public String[] aboutLabels;

    public static AboutFragment newInstance(){

        return new AboutFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.info_about_fragment, container, false);
        // Binding must come before the adapter is built, because aboutLabels and rv_about stay
        // null until this call fills them.
        unbinder = ButterKnife.bind(this, view);

        AboutListAdapter adapter = new AboutListAdapter(requireContext(), aboutLabels);
        LinearLayoutManager llm = new LinearLayoutManager(requireContext());


        // The divider orientation follows the layout manager, which is vertical by default for
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(requireContext(),
                        llm.getOrientation());

        rv_about.setHasFixedSize(true);
        rv_about.setLayoutManager(llm);
        rv_about.setAdapter(adapter);
        rv_about.addItemDecoration(dividerItemDecoration);



        return view;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }
}
