/*
 * Backs a list of answer rows for one quiz question and tracks which row the user has marked. A
 * tap on a row's check box or text stores that row's position in marked and redraws the list.
 * checkAnswer compares marked with the index of the first true answer, which setQuestion finds,
 * and switches getView into a reveal mode that colours the rows. setQuestion resets the marking
 * and the reveal mode, so the same adapter can serve the next question.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.R;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;

public class QuizAdapter extends BaseAdapter {

	private Context context;
	private Question question;
	private LayoutInflater inflater;

	/**
	 * Index of the first answer flagged true; if no answer is true, it keeps its earlier value.
	 */
	private int correct;
	/**
	 * Position of the marked row. It starts at 0, so the first answer counts as chosen until
	 * another row is tapped.
	 */
	private int marked;
	private boolean showCorrect = false;

	public boolean getShowCorrect() {
		return showCorrect;
	}

	public void setQuestion(Question question) {
		this.question = question;
		showCorrect = false;
		this.marked = 0;

		// Example: answers [false, true, true] give correct = 1, because the loop stops at the
		// first true one.
		for (int i = 0; i < question.getAnswers().size(); i++) {
			if (question.getAnswers().get(i).isTrue()) {
				this.correct = i;
				break;
			}
		}

		notifyDataSetChanged();
	}

	public QuizAdapter(Context ctx, Question question) {
		this.context = ctx;
		this.question = question;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setQuestion(question);
	}

	private class ViewHolder {
		MyCheckBox rb;
		TextView tv;
	}

	/**
	 * Returns true only when the marked position equals correct. In both cases it switches on
	 * reveal mode and redraws the rows.
	 */
	public boolean checkAnswer() {

		showCorrect = true;
		if (this.marked == correct) {
			notifyDataSetChanged();
			return true;
		} else {
			notifyDataSetChanged();
			return false;
		}

	}

	public int getCount() {
		return question.getAnswers().size();
	}

	public Answer getItem(int position) {
		return question.getAnswers().get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Answer answer = getItem(position);

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_answer, null);
			holder = new ViewHolder();

			holder.rb = (MyCheckBox) convertView.findViewById(R.id.rb);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_answer);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				marked = position;
				notifyDataSetChanged();

			}
		});

		holder.tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				marked = position;
				notifyDataSetChanged();

			}
		});

		// In reveal mode the true answer is checked and green, a marked wrong answer is red and
		// the other rows are blue. The check box's click listener is removed.
		if (showCorrect) {

			if (answer.isTrue()) {
				holder.rb.setChecked(true);
				holder.rb.setDrawable(R.drawable.radio_green, R.drawable.radio_off);
			} else {
				holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
				if (position == marked) {
					holder.rb.setDrawable(R.drawable.radio_red, R.drawable.radio_off);
				}
			}

			holder.rb.setOnClickListener(null);

		} else {

			holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
			if (position == marked) {
				holder.rb.setChecked(true);
			} else {
				holder.rb.setChecked(false);
			}

			holder.rb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					marked = position;
					notifyDataSetChanged();
				}
			});
		}

		holder.tv.setText(answer.getText());

		return convertView;
	}
}
