package edu.ralnora.quizcreator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import edu.ralnora.quizcreator.data.QuizManager;
import edu.ralnora.quizcreator.layout.ResultAdapter;

/**
 * Lists the answers given in the play session. A tap shows that question's result.
 */
public class ResultListActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_list);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = (ListView) findViewById(R.id.result_list);
		listView.setAdapter(new ResultAdapter(this, R.layout.result_row, QuizManager.getInstance().getAnswers()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ResultQuestionActivity reads the position in the session order from here.
				QuizManager.getInstance().setCurrentQuestionIndex(position);
				startActivity(new Intent(ResultListActivity.this, ResultQuestionActivity.class));
			}
		});
	}
}
