/*
 * Runs the catalogue screens under Robolectric against AdminApiServer, after Host.prepare in
 * setUp. Each screen is opened through start, which runs the activity's setup and then
 * Host.waitFor. Helpers read a list's rows by rendering each adapter view, click an item and take
 * the intent it starts, and check visibility. The tests follow data from the server reply to the
 * shown text, the local backup and the next screen's extras. Two tests stop the server or reject
 * invalid images to reach the alert and no-share branches.
 */
package com.obdavel.cosecosi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavel.backend.AdminApiServer;
import com.obdavel.sabrine.database.dao.CategoryDAO;
import com.obdavel.sabrine.database.dao.ProductDAO;
import com.obdavel.sabrine.database.dao.SettingDAO;
import com.obdavel.sabrine.database.dto.Product;
import com.obdavel.sabrine.database.dto.Setting;
import com.obdavel.util.UtilsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	/**
	 * setup() takes the activity through create, start and resume; a null intent gives the screen
	 * no extras.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Host.waitFor(() -> true);
		return activity;
	}

	private static AdapterView<?> list(Activity activity, int id) {
		return (AdapterView<?>) activity.findViewById(id);
	}

	private static List<String> texts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		// The null check in the loop makes a list that never got an adapter, as after an empty
		// reply, read as having no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes each row inflate afresh, so no reused row's text leaks in.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtText)).getText().toString());
		}
		return texts;
	}

	/** Clicks the item and returns the intent of the screen it starts. */
	private static Intent click(Activity activity, AdapterView<?> list, int position) {
		// The position doubles as the id argument; the screen's own listener decides what starts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean shown(Activity activity, int id) {
		// The id must exist in the current layout, or this throws on null.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void categoriesAreShownWithPicturesStoredAndBackedUp() throws Exception {
		CategoryListActivity categories = start(CategoryListActivity.class, null);

		AdapterView<?> grid = list(categories, R.id.listCategory);
		assertEquals(List.of("Boissons", "Pâtisseries"), texts(grid));
		final ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imgThumb);
		// Waits until ImageLoader has fetched the picture and posted it to the view.
		Host.waitFor(() -> picture.getDrawable() != null);
		assertNotNull(picture.getDrawable());
		// The categories are also written to the local database, in reply order.
		assertEquals(2, new CategoryDAO(categories).getList().size());
		assertEquals("Pâtisseries", new CategoryDAO(categories).getList().get(1).getName());

		// The backup keeps the products with a price, by sub-category, and the tax and currency.
		assertEquals(2, new ProductDAO(categories).findByCategoryId(11L).size());
		// Of sub-category 21's two products, only Corne de gazelle has a price, so only it is
		// stored.
		List<Product> cakes = new ProductDAO(categories).findByCategoryId(21L);
		assertEquals(1, cakes.size());
		assertEquals("Corne de gazelle", cakes.get(0).getName());
		Setting setting = new SettingDAO(categories).getList().get(0);
		assertEquals(20.0, setting.getTax(), 0);
		assertEquals("MAD", setting.getCurrency());
		assertFalse(shown(categories, R.id.txtAlert));
	}

	@Test
	public void withNoReplyTheCategoriesShowTheAlert() throws Exception {
		// With the server down the request fails, the list stays empty and the alert shows in
		// place of the grid.
		AdminApiServer.stop();
		try {
			CategoryListActivity categories = start(CategoryListActivity.class, null);
			assertTrue(shown(categories, R.id.txtAlert));
			assertFalse(shown(categories, R.id.listCategory));
		} finally {
			// Restarted in finally so later tests find the server even when an assertion fails.
			AdminApiServer.start();
		}
	}

	@Test
	public void aCategoryListsItsSubCategoriesWhichOpenTheirProducts() throws Exception {
		CategoryListActivity categories = start(CategoryListActivity.class, null);
		// The second category, Pâtisseries, opens its sub-categories with the intent its click
		// built.
		SubCategoryListActivity subCategories = start(SubCategoryListActivity.class,
				click(categories, list(categories, R.id.listCategory), 1));

		AdapterView<?> grid = list(subCategories, R.id.listCategory);
		assertEquals(List.of("Gâteaux", "Viennoiseries"), texts(grid));
		Intent products = click(subCategories, grid, 1);
		assertEquals(ProductListActivity.class.getName(), products.getComponent().getClassName());
		// The extras are read back under the plain keys "id" and "name"; tapping the second
		// sub-category sends id 22.
		assertEquals(22, products.getLongExtra("id", 0));
		assertEquals("Viennoiseries", products.getStringExtra("name"));
	}

	@Test
	public void anEmptyReplyShowsTheAlert() throws Exception {
		// Category 99 has no sub-categories on the server, so the cleared list stays empty and
		// onPostExecute shows the alert.
		SubCategoryListActivity subCategories = start(SubCategoryListActivity.class,
				new Intent().putExtra("id", 99L));
		assertTrue(shown(subCategories, R.id.txtAlert));
	}

	private static ProductListActivity products(long subCategoryId) throws Exception {
		// Opens products under the same "id" and "name" keys that the sub-category grid sends.
		return start(ProductListActivity.class, new Intent().putExtra("id", subCategoryId).putExtra("name", "x"));
	}

	private static void search(ProductListActivity products, String keyword) throws Exception {
		((EditText) products.findViewById(R.id.edtKeyword)).setText(keyword);
		products.findViewById(R.id.btnSearch).performClick();
		// Waits so that the search's result is shown before the caller checks the rows.
		Host.waitFor(() -> true);
	}

	@Test
	public void productsLoadAfterTaxAndCurrencyAndASearchNarrowsThem() throws Exception {
		// The currency is checked right after start because each price row reads it from
		// ProductListActivity.payment.
		ProductListActivity products = products(21);

		assertEquals("MAD", ProductListActivity.payment.getCurrency());
		AdapterView<?> grid = list(products, R.id.listCategory);
		assertEquals(List.of("Corne de gazelle", "Gâteau du jour"), texts(grid));
		// The price 6.0 prints as "6.0", followed by a space and the currency.
		assertEquals("6.0 MAD", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtSubText)).getText().toString());
		// "selon le jour" is no valid price, so the product has none.
		assertNull(ProductListActivity.productList.get(1).getPrice());
		assertEquals("", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.txtSubText)).getText().toString());

		// Upper-case CORNE still finds Corne de gazelle, so the match ignores case.
		search(products, "CORNE");
		assertEquals(List.of("Corne de gazelle"), texts(grid));
		search(products, "jour");
		assertEquals(List.of("Gâteau du jour"), texts(grid));

		// The search's result reaches the shown list only on the main thread.
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			// Each task's background work runs on its own thread and is joined, so it has finished
			// when execute returns, while its result still waits on the main looper.
			Thread load = new Thread(command);
			load.start();
			try {
				load.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		((EditText) products.findViewById(R.id.edtKeyword)).setText("corne");
		products.findViewById(R.id.btnSearch).performClick();
		// Right after the click, the finished background work has not reached the grid, which
		// stays empty until the main looper runs.
		assertEquals(0, grid.getAdapter().getCount());
		Host.waitFor(() -> true);
		// After Host's waiting step the posted result has been applied and the match appears.
		assertEquals(List.of("Corne de gazelle"), texts(grid));
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheAlert() throws Exception {
		ProductListActivity products = products(11);
		search(products, "pizza");
		assertTrue(shown(products, R.id.txtAlert));
		// The static list itself is left empty, not just hidden.
		assertTrue(ProductListActivity.productList.isEmpty());
	}

	/** The details of a product, opened from its sub-category's list. */
	private static ProductDetailsActivity details(long subCategoryId, int position) throws Exception {
		ProductListActivity products = products(subCategoryId);
		return start(ProductDetailsActivity.class, click(products, list(products, R.id.listCategory), position));
	}

	@Test
	public void aProductShowsItsDetailsAndPicturesAndSharesThem() throws Exception {
		ProductDetailsActivity details = details(11, 0);

		assertEquals("Espresso", ((TextView) details.findViewById(R.id.txtText)).getText().toString());
		assertEquals("12.5 MAD\n", ((TextView) details.findViewById(R.id.txtSubText)).getText().toString());
		assertEquals("Café serré", ((TextView) details.findViewById(R.id.txtDescription)).getText().toString());
		AdapterView<?> gallery = list(details, R.id.view_pager);
		String admin = UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE);
		assertEquals(2, gallery.getAdapter().getCount());
		// Gallery items are full URLs: the admin page URL followed by each picture's path.
		assertEquals(admin + "images/product_111_b.png", gallery.getAdapter().getItem(1));
		final ImageView page = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// The first page's picture is fetched by ImageLoader, so the test waits for it to land.
		Host.waitFor(() -> page.getDrawable() != null);
		assertNotNull(page.getDrawable());

		details.findViewById(R.id.imgShare).performClick();
		Host.waitFor(() -> true);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		// The picture is shared as a MediaStore images URI, and the text names the product.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()
				.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Espresso"));

		// A picture that is no image shares nothing, as a failed download does.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// With invalid image data rejected, an image extra pointing at shop.json decodes to no
		// bitmap.
		ProductDetailsActivity noPicture = start(ProductDetailsActivity.class,
				new Intent().putExtra("product_name", "Espresso").putExtra("product_image", "shop.json"));
		noPicture.findViewById(R.id.imgShare).performClick();
		Host.waitFor(() -> true);
		// No chooser is started, so sharing stops when there is no picture.
		assertNull(shadowOf(noPicture).getNextStartedActivity());
	}

	@Test
	public void aProductWithoutPictureOrPriceShowsTheDefaultPictureAndNoPrice() throws Exception {
		// The second product of sub-category 21, Gâteau du jour, which has neither a price nor a
		// picture.
		ProductDetailsActivity details = details(21, 1);

		assertEquals("Gâteau du jour", ((TextView) details.findViewById(R.id.txtText)).getText().toString());
		assertEquals("", ((TextView) details.findViewById(R.id.txtSubText)).getText().toString());
		AdapterView<?> gallery = list(details, R.id.view_pager);
		assertEquals(1, gallery.getAdapter().getCount());
		// With no picture of its own, the gallery falls back to one default path under the admin
		// page URL.
		assertEquals(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + "upload/images/83.png",
				gallery.getAdapter().getItem(0));
	}
}
