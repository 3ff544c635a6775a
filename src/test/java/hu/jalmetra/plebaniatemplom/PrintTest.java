/*
 * Robolectric test of printing a to-do list: the first list on the lists screen opens its to-do
 * page, whose printList link must start exactly one print job. Robolectric provides neither the
 * WebView's print adapter nor a print service. hostPrinting therefore uses reflection to swap in a
 * WebView provider proxy that returns a stub adapter, and a print service proxy that records the
 * arguments of each print call. It must run before the print link is called.
 */
package hu.jalmetra.plebaniatemplom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import hu.jalmetra.EContentViewer.Activity.ItemListActivity;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.plebaniatemplom.Activity.MyContentViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Printing a to-do list. */
public class PrintTest extends AppTestBase {

	/**
	 * The print link of a list's to-do page hands the web view's print adapter to the host's
	 * print service, under the name createPdfPath gives the list.
	 */
	@Test
	public void toDoPagePrintLinkHandsThePageToThePrintService() throws Exception {
		MyContentViewActivity home = startApp();
		ItemListActivity lists = launch(menu(home, "NATIVE#lists"));
		// The first row of the lists screen opens its to-do page.
		row(lists.findViewById(R.id.rv_lists), 0).performClick();
		MyContentViewActivity toDo = launch(nextStarted(lists));
		List<Object[]> jobs = hostPrinting(toDo);
		callPage(toDo, "linkNative", "printList");
		assertEquals(1, jobs.size());
		String name = (String) jobs.get(0)[0];
		// The job name is the app name, then "_Favourites_", twelve digits and ".pdf"; the app
		// name is quoted so its characters match literally.
		assertTrue(name, Pattern.matches(Pattern.quote(toDo.getString(R.string.app_name) + "_Favourites_") + "\\d{12}\\.pdf", name));
	}

	/**
	 * The host's part, which Robolectric lacks: the web view's print adapter, and a print service, bound
	 * to the activity as on a device, that records the print calls.
	 */
	private static List<Object[]> hostPrinting(Activity activity) throws Exception {
		WebView web = webView(activity);
		PrintDocumentAdapter adapter = new PrintDocumentAdapter() {
			@Override
			public void onLayout(PrintAttributes a, PrintAttributes b, CancellationSignal c, LayoutResultCallback d, Bundle e) {
			}

			@Override
			public void onWrite(PageRange[] a, ParcelFileDescriptor b, CancellationSignal c, WriteResultCallback d) {
			}
		};
		// A one-element holder lets the proxy's handler reach the original provider, which set
		// returns only after the proxy is built; every call other than createPrintDocumentAdapter
		// goes on to that provider.
		Object[] real = {null};
		real[0] = set(web, WebView.class, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
				(p, m, args) -> m.getName().equals("createPrintDocumentAdapter") ? adapter : m.invoke(real[0], args)));
		List<Object[]> jobs = new ArrayList<>();
		// The print manager gets the activity as its context and a service proxy that returns null
		// for every call and keeps the arguments of each print call, with the job name first.
		Object printManager = activity.getSystemService(Context.PRINT_SERVICE);
		set(printManager, PrintManager.class, "mContext", activity);
		set(printManager, PrintManager.class, "mService", Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] {IPrintManager.class},
				(p, m, args) -> {
					if (m.getName().equals("print")) {
						jobs.add(args);
					}
					return null;
				}));
		return jobs;
	}

	/** Sets the field and returns its former value. */
	private static Object set(Object object, Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(object);
		field.set(object, value);
		return old;
	}

	private static View row(RecyclerView rv, int position) {
		// Measuring and laying out the list at 480 by 800 creates its view holders; before layout,
		// findViewHolderForAdapterPosition finds none.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}
}
