/*
 * Checks the search screen. Each search sends one first-page query per base keyword, with any
 * typed text appended after a '+'. The results are merged into one list without duplicate entries.
 * A second test checks that text typed into the field keeps the focus there.
 */
package com.duowan.lolvideo.ov.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.duowan.lolvideo.R;
import com.duowan.lolvideo.RoboHost;
import com.duowan.lolvideo.ov.domain.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchesEachBaseKeywordWithTheTypedTextAndDropsDuplicatePages() {
		RoboHost.prepare();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.videosLV);
		// Marks the request list before the click, so searches() sees only this search's queries.
		int from = StandInServer.requests().size();
		search.findViewById(R.id.search_action).performClick();
		// A search with an empty field still queries both base keywords and fills ten rows.
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 10, 20000));
		assertEquals("[keyword=%E8%8B%B1%E9%9B%84%E8%81%94%E7%9B%9F&pageNo=1, keyword=LOL&pageNo=1]", searches(from));

		((EditText) search.findViewById(R.id.searchET)).setText("faker");
		from = StandInServer.requests().size();
		search.findViewById(R.id.search_action).performClick();
		assertTrue(RoboHost.waitFor(() -> list.getCount() == 3, 20000));
		// The typed text follows each base keyword after a '+', the form-encoded space. Both
		// queries still ask for page 1.
		assertEquals("[keyword=%E8%8B%B1%E9%9B%84%E8%81%94%E7%9B%9F+faker&pageNo=1, keyword=LOL+faker&pageNo=1]",
				searches(from));
		List<String> vids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			vids.add(((Video) list.getItemAtPosition(i)).vid);
		}
		// The merged answers give three distinct videos, in this order.
		assertEquals("[dw1001, qq3001, yk6001]", vids.toString());
	}

	@Test
	public void typingKeepsTheFocusInTheSearchField() {
		RoboHost.prepare();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.searchET);
		// requestFocus must succeed first; the later isFocused check then proves the appends did
		// not move focus away.
		assertTrue(field.requestFocus());
		field.append("f");
		field.append("aker");
		assertTrue(field.isFocused());
		assertEquals("faker", field.getText().toString());
	}

	/** The queries of the searches the server has seen since it had seen from requests. */
	private static String searches(int from) {
		List<String> queries = new ArrayList<String>();
		for (String r : RoboHost.requestsSince(from)) {
			// Keeps only requests to the search endpoint and takes the query string after the
			// first '?'.
			if (r.startsWith("GET api.videohost.example /do/search_data_v1.jsp?")) {
				queries.add(r.substring(r.indexOf('?') + 1));
			}
		}
		return queries.toString();
	}
}
