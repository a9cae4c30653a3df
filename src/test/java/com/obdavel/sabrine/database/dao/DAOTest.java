/*
 * Checks the order and product DAOs against a fresh database. Orders are saved, found by product
 * id, updated, listed and deleted, and a product saved with no fields set must come back with
 * defaults. setUp clears the helper and database kept in static DAO fields, so each test opens a
 * new database with its own application context.
 */
package com.obdavel.sabrine.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdavel.cosecosi.model.Host;
import com.obdavel.sabrine.database.dto.Order;
import com.obdavel.sabrine.database.dto.Product;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Host.resetDatabase();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds an unsaved order. The DAO's lookups, updates and deletes take the product id set
	 * here.
	 */
	private static Order order(long productId, String name, int quantity, double price) {
		Order order = new Order();
		order.setProductId(productId);
		order.setProductName(name);
		order.setQuantity(quantity);
		order.setPrice(price);
		return order;
	}

	@Test
	public void ordersAreSavedFoundUpdatedAndDeleted() {
		OrderDAO orders = new OrderDAO(context);
		Order saved = orders.save(order(111, "Espresso", 2, 25.0));
		assertEquals(111, saved.getProductId());
		assertEquals(2, saved.getQuantity());
		orders.save(order(221, "Croissant", 1, 5.0));
		assertTrue(orders.isExists(111));
		assertFalse(orders.isExists(112));

		orders.updateData(111, 3, 37.5);
		// Updating a product id that has no order must change nothing, so the list below still
		// holds two rows.
		orders.updateData(112, 9, 99.0);
		List<Order> list = orders.getList();
		assertEquals(2, list.size());
		// The first row must be the first order saved, now carrying the updated quantity 3 and
		// price 37.5.
		assertEquals("Espresso", list.get(0).getProductName());
		assertEquals(3, list.get(0).getQuantity());
		assertEquals(37.5, list.get(0).getPrice(), 0);

		orders.delete(111);
		assertFalse(orders.isExists(111));
		assertEquals(1, orders.getList().size());
		orders.deleteAll();
		assertTrue(orders.getList().isEmpty());
	}

	@Test
	public void aProductSavedWithoutItsNotNullFieldsGetsDefaults() {
		Product saved = new ProductDAO(context).save(new Product());
		assertEquals("", saved.getName());
		assertEquals(0.0, saved.getPrice(), 0);
		// Saving with no fields set must give an empty name, a price of zero and a category id of
		// zero. findById must then read back the same name.
		assertEquals(0L, (long) saved.getCategoryId());
		assertEquals(saved.getName(), new ProductDAO(context).findById(saved.getId()).getName());
	}
}
