/*
 * Builds two days of income by calling TradeApi.settle twice on a member holding SBM and JGJ gold.
 * It then opens IncomeTotal from the my-assets tab and checks each day's amount, their sum and the
 * empty state.
 */
package com.kg.kgj.activity;

import static com.kg.kgj.activity.BankCardTest.fromAssets;
import static com.kg.kgj.activity.BankCardTest.member;
import static com.kg.kgj.activity.BankCardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kg.kgj.R;
import com.kg.kgj.Screens;

import backend.Member;
import backend.TradeApi;

/** The income details, from the day-end settlement of the interest on the member's gold products. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTotalTest {

	@Before
	public void setUp() throws Exception {
		Screens.backend();
	}

	@Test
	public void showsEachDaysIncomeAndTheTotal() throws Exception {
		Member member = member("13700070021", 0, false);
		// 100克随便买（年化3%）和50克金管家（4.5%），金价275.50元/克：226分 + 170分
		member.sbm = 100000;
		member.jgj = 50000;
		TradeApi.settle(member);
		// 第二天随便买增至200克：453分 + 170分
		member.sbm = 200000;
		TradeApi.settle(member);
		Screens.login("13700070021", "abc123");
		Activity income = fromAssets(R.id.layout_income_yestaday);
		assertEquals(IncomeTotal.class, income.getClass());
		// 3.96 for the first day + 6.23 for the second = 10.19.
		assertEquals("10.19", text(income, R.id.income_total_tv));
		assertTrue(Screens.texts(income).containsAll(Arrays.asList("6.23", "3.96")));
		// order_no stays hidden while there are entries, and it is shown for a member who has
		// none.
		assertEquals(View.GONE, income.findViewById(R.id.order_no).getVisibility());

		member("13700070121", 0, false);
		// A new member with no settlements gives the empty view and a total of 0.00.
		Activity none = Screens.open(new Intent(income, IncomeTotal.class));
		assertEquals(View.VISIBLE, none.findViewById(R.id.order_no).getVisibility());
		assertEquals("0.00", text(none, R.id.income_total_tv));
	}
}
