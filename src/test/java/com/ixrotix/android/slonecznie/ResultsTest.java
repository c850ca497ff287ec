package com.ixrotix.android.slonecznie;

import static com.ixrotix.android.slonecznie.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.ixrotix.android.slonecznie.adapters.SearchResultsAdapter;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;
import com.ixrotix.android.slonecznie.service.Service;
import com.ixrotix.android.slonecznie.views.AvailableDatesView;
import com.ixrotix.android.slonecznie.views.GalleryWebView;
import com.ixrotix.android.slonecznie.views.HotelDescriptionView;
import com.ixrotix.android.slonecznie.views.LoadingView;
import com.ixrotix.android.slonecznie.views.Main;
import com.ixrotix.android.slonecznie.views.ResultDetailsView;
import com.ixrotix.android.slonecznie.views.SearchResultsView;
import com.ixrotix.android.slonecznie.vo.SearchResultVO;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** Main with that destination and a departure range of 100 days, its search button ready. */
	static Main mainReadyToSearch(String countryReq) throws Exception {
		Main main = launchToMain();
		IModel model = model();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		model.setFromDate(today.getTimeInMillis() + 2 * DAY);
		model.setToDate(today.getTimeInMillis() + 100 * DAY);
		for (DestinationVO d : model.getDestinationList()) {
			if (d.getReq().equals(countryReq)) {
				model.setCurrentDestination(d);
			}
		}
		waitFor("count", () -> button(main, R.id.search_button).isEnabled());
		return main;
	}

	static SearchResultsView search(Main main) {
		main.findViewById(R.id.search_button).performClick();
		LoadingView loading = next(main, LoadingView.class);
		ImageView img = loading.findViewById(R.id.loadingImg);
		assertTrue(img.getBackground() instanceof AnimationDrawable);
		assertEquals(View.VISIBLE, img.getVisibility());
		return next(loading, SearchResultsView.class);
	}

	static SearchResultsAdapter adapter(Activity list) {
		return (SearchResultsAdapter) ((HeaderViewListAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the list to its end and lets the app react as the list view tells it. */
	static void scrollToEnd(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchShowsResultsWithThumbnailsAndLoadsTheNextPage() throws Exception {
		SearchResultsView results = search(mainReadyToSearch("GR"));
		SearchResultsAdapter adapter = adapter(results);
		ListView list = results.findViewById(android.R.id.list);
		assertEquals(15, adapter.getCount());

		SearchResultVO first = adapter.getItem(0);
		View row = adapter.getView(0, null, list);
		assertEquals("Hotel Minos Palace", rowText(row, R.id.resRowHotelName));
		assertEquals("Grecja, Kreta", rowText(row, R.id.resRowDestination));
		assertEquals(30, ((RatingBar) row.findViewById(R.id.resRowHotelStandard)).getProgress());
		assertEquals(first.getPeriod("dd.MM.yy", "-"), rowText(row, R.id.resRowDates));
		assertEquals("od 1400 zł", rowText(row, R.id.resRowPrice));

		IModel model = model();
		waitFor("thumbnail", () -> model.getImageDrawable(first.getThumbUrl()) != null);
		assertTrue(first.getThumbUrl().startsWith(startStub() + "img/"));
		row = adapter.getView(0, null, list);
		assertSame(model.getImageDrawable(first.getThumbUrl()), ((ImageView) row.findViewById(R.id.resRowThumb)).getDrawable());

		scrollToEnd(results);
		waitFor("second page", () -> adapter.getCount() == 23);
		scrollToEnd(results);
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void aSearchTheServerCannotAnswerLeavesTheLoadingScreen() throws Exception {
		Main main = mainReadyToSearch("GR");
		for (String server : new String[] { deadAddress(), stalledAddress() }) {
			Service.QUERY_URL = server + "merlinQuery.php";
			main.findViewById(R.id.search_button).performClick();
			LoadingView loading = next(main, LoadingView.class);
			waitFor("loading closes", loading::isFinishing);
			assertNull(shadowOf(loading).getNextStartedActivity());
		}
	}

	@Test
	public void detailsShowTheHotelWithItsRatingAndDescription() throws Exception {
		SearchResultsView results = search(mainReadyToSearch("GR"));
		SearchResultVO first = adapter(results).getItem(0);
		tapRow(results, 0);
		ResultDetailsView details = next(results, ResultDetailsView.class);

		assertEquals("Hotel Minos Palace", text(details, R.id.resRowHotelName));
		assertEquals(first.getPeriod(), text(details, R.id.resRowDates));
		assertEquals(30, ((RatingBar) details.findViewById(R.id.resRowHotelStandard)).getProgress());
		assertEquals("Grecja, Kreta", text(details, R.id.resRowDestination));
		assertEquals("od 1400 zł", text(details, R.id.resRowPrice));
		String description = text(details, R.id.details_view_description);
		assertTrue(description, description.startsWith("Ocena hotelu\n\n7.9 / 10"));
		assertTrue(description.contains("Opis\n\nHotel Minos Palace to rodzinny"));
		assertTrue(description.contains("Lokalizacja\n\n") && description.contains("Hotel\n\nPokoje"));
		assertFalse(description.contains("Plaża"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.details_view_gallery_btn).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.details_view_hotel_desc_btn).getVisibility());
		details.findViewById(R.id.details_view_thumbs_layout).performClick();
		next(details, GalleryWebView.class);
	}

	@Test
	public void detailsHideGalleryAndDescriptionOfAHotelWithout() throws Exception {
		SearchResultsView results = search(mainReadyToSearch("TR"));
		assertEquals(2, adapter(results).getCount());
		int bare = adapter(results).getItem(0).galleryLength() == 0 ? 0 : 1;
		tapRow(results, bare);
		ResultDetailsView details = next(results, ResultDetailsView.class);
		assertEquals("Hotel Side Star", text(details, R.id.resRowHotelName));
		assertEquals(View.GONE, details.findViewById(R.id.details_view_gallery_btn).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.details_view_hotel_desc_btn).getVisibility());
	}

	static ResultDetailsView firstDetails() throws Exception {
		SearchResultsView results = search(mainReadyToSearch("GR"));
		tapRow(results, 0);
		return next(results, ResultDetailsView.class);
	}

	@Test
	public void hotelDescriptionShowsAllEntriesButCategoryAndRegionWithBoldSubjects() throws Exception {
		ResultDetailsView details = firstDetails();
		details.findViewById(R.id.details_view_hotel_desc_btn).performClick();
		HotelDescriptionView description = next(details, HotelDescriptionView.class);
		CharSequence text = ((TextView) description.findViewById(R.id.details_view_description)).getText();
		String s = text.toString();
		assertTrue(s.startsWith("Opis\n\nHotel Minos Palace"));
		assertTrue(s.contains("Plaża\n\nPiaszczysta plaża, leżaki i parasole za opłatą & bar przy plaży."));
		assertFalse(s.contains("Kategoria") || s.contains("Region"));
		StyleSpan[] bold = ((Spanned) text).getSpans(0, 4, StyleSpan.class);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
	}

	@Test
	public void galleryLoadsTheTemplateWithEveryPictureOfTheHotel() throws Exception {
		ResultDetailsView details = firstDetails();
		String stub = startStub();
		model().getSearchResultsList().get(0).getGalleryImages().add(stub + "img/picture2.png?price=$1");
		details.findViewById(R.id.details_view_gallery_btn).performClick();
		GalleryWebView gallery = next(details, GalleryWebView.class);
		String page = shadowOf((WebView) gallery.findViewById(R.id.webView)).getLastLoadData().data;
		assertEquals("<html><body style=\"margin:0;text-align:center\"><img src=\"" + stub + "img/picture0.png\"/><br /><img src=\""
				+ stub + "img/picture1.png\"/><br /><img src=\"" + stub + "img/picture2.png?price=$1\"/></body></html>", page);
	}

	@Test
	public void availableDatesListEveryOfferOfTheHotelPageByPage() throws Exception {
		ResultDetailsView details = firstDetails();
		AvailableDatesView dates = openAvailableDates(details);
		TextView header = dates.findViewById(R.id.tv_list_view_header);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("Hotel Minos Palace", header.getText().toString());

		SearchResultsAdapter adapter = adapter(dates);
		assertEquals(15, adapter.getCount());
		View row = adapter.getView(0, null, dates.findViewById(android.R.id.list));
		assertEquals("Organizator: Itaka", rowText(row, R.id.resRowOperator));
		assertEquals("Wylot z: Warszawa", rowText(row, R.id.resRowDeparture));
		assertEquals("Cena za osobę: 1400 zł", rowText(row, R.id.resRowPrice));
		assertEquals("Termin: " + adapter.getItem(0).getPeriod("dd.MM.yy", "-"), rowText(row, R.id.resRowDates));

		scrollToEnd(dates);
		waitFor("second page", () -> adapter.getCount() == 30);
		scrollToEnd(dates);
		waitFor("third page", () -> adapter.getCount() == 40);
	}

	static AvailableDatesView openAvailableDates(ResultDetailsView details) {
		details.findViewById(R.id.details_view_avail_dates_btn).performClick();
		LoadingView loading = next(details, LoadingView.class);
		return next(loading, AvailableDatesView.class);
	}

}
