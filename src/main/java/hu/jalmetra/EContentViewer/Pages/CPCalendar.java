/*
 * Renders a month grid as the page body. It moves the stored instant to day 1 of its month, asks
 * EventInstanceDAO which days have events, and writes HTML inside the content's start and end
 * fragments. The HTML holds links to the previous and next month, blank cells up to the first
 * weekday, and one cell per day. Its links call navigateCalendar and navigateCalendarDay with the
 * page id and a yyyy-MM-dd date.
 */
package hu.jalmetra.EContentViewer.Pages;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.db.DAO.EventInstanceDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Month calendar (type 9): a table of the month's days between the page's start and end fragments;
 * days with events open the day's event list, the arrows page the month.
 */
public class CPCalendar extends ContentPage {

	/**
	 * Epoch milliseconds of any instant in the month to show; renderBody moves it to day 1 itself.
	 */
	private long mMonthStart;

	public CPCalendar(int contentId, String lang) {
		this(contentId, lang, System.currentTimeMillis());
	}

	public CPCalendar(int calendarPageId, String lang, long monthStart) {
		super(calendarPageId, lang);
		mMonthStart = monthStart;
	}

	@Override
	protected void renderBody() {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar cal = new GregorianCalendar(ApplicationContext.getCurrentLocale());
		cal.setTimeInMillis(mMonthStart);
		// Day 1 is set before the month arithmetic below, so adding months never clips, and before
		// HasEvents receives this instant.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		int projectId = getContent() != null ? getContent().getProjectId() : ApplicationContext.getDefaultProject();
		ArrayList<Boolean> hasEvents = EventInstanceDAO.getInstance(getContext()).HasEvents(projectId, getLang(), cal.getTimeInMillis());

		StringBuilder sb = new StringBuilder();
		if (getContent() != null && getContent().getContent_start() != null) {
			sb.append(getContent().getContent_start());
		}

		GregorianCalendar other = (GregorianCalendar) cal.clone();
		other.add(Calendar.MONTH, -1);
		String prev = dayFormat.format(other.getTime());
		// From 2030-08-01, prev is 2030-07-01, and adding 2 to the July copy gives next as
		// 2030-09-01.
		other.add(Calendar.MONTH, 2);
		String next = dayFormat.format(other.getTime());
		sb.append("<div class=\"calendar\"><div class=\"month\">");
		sb.append(String.format("<a class=\"prev\" onclick=\"navigateCalendar(%d, '%s')\">&lt;</a>", id, prev));
		sb.append(String.format("<span class=\"title\">%1$tY. %1$tB</span>", cal));
		sb.append(String.format("<a class=\"next\" onclick=\"navigateCalendar(%d, '%s')\">&gt;</a>", id, next));
		sb.append("</div><table><tr>");

		// Empty cells before the first day, counted from the locale's first day of the week
		int offset = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		// With weeks starting Monday (2) and a month starting Thursday (5), (5 - 2 + 7) % 7 = 3
		// blank cells; the + 7 keeps the result non-negative.
		for (int i = 0; i < offset; i++) {
			sb.append("<td></td>");
		}
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			// The day is written into cal so an event cell's date string is that day's.
			cal.set(Calendar.DAY_OF_MONTH, day);
			// A row closes after every seventh cell: with offset 3, day 5 is cell 8, and (4 + 3) %
			// 7 = 0, so day 5 opens row two.
			if (day > 1 && (day - 1 + offset) % 7 == 0) {
				sb.append("</tr><tr>");
			}
			// The list is indexed from day 1 at index 0; days past its end are shown as plain
			// cells.
			if (day <= hasEvents.size() && hasEvents.get(day - 1)) {
				sb.append(String.format("<td class=\"event\" onclick=\"navigateCalendarDay(%d, '%s')\">%d</td>", id, dayFormat.format(cal.getTime()), day));
			} else {
				sb.append("<td>").append(day).append("</td>");
			}
		}
		sb.append("</tr></table></div>");

		if (getContent() != null && getContent().getContent_end() != null) {
			sb.append(getContent().getContent_end());
		}
		setContentPart(Enums.PagePartName.ptnBody, sb.toString());
	}
}
