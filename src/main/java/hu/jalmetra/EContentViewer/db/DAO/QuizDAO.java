/*
 * Reads quizzes from a table where each row is one question carrying its quiz id, question text,
 * four answer texts and a correct-answer number. Every query method turns rows into Question
 * objects that hold four Answer entries in column order, and wraps them in Quiz objects. The by-id
 * lookups build one Quiz from all matching rows, while the selectAll variants group rows by
 * quiz_id into several. Each query opens the database through the shared DatabaseHandler, closes
 * its cursor in a finally block, and prints any exception instead of throwing, so callers receive
 * null or whatever was built before the failure.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.EContentViewer.db.Bean.Quiz;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuizDAO extends DAOBase<Quiz> {

    public static final String TAG = "QuizDAO";

    /**
     * Lazily created shared instance; it is built from the application context, so the Context
     * passed by the first caller is not kept.
     */
    private static QuizDAO instance;

    public static QuizDAO getInstance(Context context) {
        if (instance == null) {
            instance = new QuizDAO(context.getApplicationContext());
        }
        return instance;
    }

    public QuizDAO(Context context) {
        super(context);
        // Every query below reads this table through the mTableName field inherited from DAOBase.
        mTableName = "quiz_question";
    }


    @Override
    public ContentValues getContentValues(Quiz entity) {
        return null;
    }

    @Override
    public Quiz initWithContentValues(ContentValues contentValues) {
        return null;
    }


    /**
     * Returns all rows whose quiz_id matches as one Quiz with that id and its questions in cursor
     * order, or null when no row matches.
     */
    @Override
    public Quiz selectById(int quizId) {
        String query = "SELECT * FROM " + mTableName + " WHERE quiz_id = ?";
        List<String> values = new ArrayList<>();
        // The id is bound as a string selection argument, e.g. 12 becomes "12", rather than being
        // spliced into the SQL text.
        values.add(quizId + "");
        Quiz quiz = null;
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, values.toArray(new String[values.size()]));
            // An empty result leaves quiz null, which is how a missing quiz is told apart from one
            // with questions.
            if (c != null && c.getCount() != 0) {
                quiz = new Quiz();
                quiz.setId(quizId);
                List<Question> questions = new ArrayList<>();
                while (c.moveToNext()) {
                    Question q = new Question();
                    q.setId(c.getInt(c.getColumnIndex("id")));
                    q.setText(c.getString(c.getColumnIndex("question")));
                    // correct_answer is a 1-based position: a value of 3 flags only the third
                    // Answer as correct, and a value outside 1 to 4, such as 0, leaves all four
                    // Answers marked wrong.
                    int correctAnswer = c.getInt(c.getColumnIndex("correct_answer"));
                    String a1 = c.getString(c.getColumnIndex("answer1"));
                    String a2 = c.getString(c.getColumnIndex("answer2"));
                    String a3 = c.getString(c.getColumnIndex("answer3"));
                    String a4 = c.getString(c.getColumnIndex("answer4"));
                    List<Answer> answers = new ArrayList<>();
                    answers.add(new Answer(a1, (correctAnswer == 1) ? true : false));
                    answers.add(new Answer(a2, (correctAnswer == 2) ? true : false));
                    answers.add(new Answer(a3, (correctAnswer == 3) ? true : false));
                    answers.add(new Answer(a4, (correctAnswer == 4) ? true : false));
                    q.setAnswers(answers);
                    questions.add(q);
                }
                // The list is attached only after the loop finishes, so if reading a row throws,
                // the catch below returns a Quiz whose questions were never set.
                quiz.setQuestions(questions);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return quiz;
    }

    /**
     * Same row-to-Quiz conversion as selectById, but only rows whose lang column equals the given
     * value count, so a quiz with no rows in that language yields null even if it has rows in
     * another.
     */
    public Quiz selectByIdAndLang(int quizId, String lang) {
        String query = "SELECT * FROM " + mTableName + " WHERE quiz_id = ? AND lang = ?";
        List<String> values = new ArrayList<>();
        values.add(quizId + "");
        values.add(lang);
        Quiz quiz = null;
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, values.toArray(new String[values.size()]));
            if (c != null && c.getCount() != 0) {
                quiz = new Quiz();
                quiz.setId(quizId);
                List<Question> questions = new ArrayList<>();
                while (c.moveToNext()) {
                    Question q = new Question();
                    q.setId(c.getInt(c.getColumnIndex("id")));
                    q.setText(c.getString(c.getColumnIndex("question")));
                    int correctAnswer = c.getInt(c.getColumnIndex("correct_answer"));
                    String a1 = c.getString(c.getColumnIndex("answer1"));
                    String a2 = c.getString(c.getColumnIndex("answer2"));
                    String a3 = c.getString(c.getColumnIndex("answer3"));
                    String a4 = c.getString(c.getColumnIndex("answer4"));
                    List<Answer> answers = new ArrayList<>();
                    answers.add(new Answer(a1, (correctAnswer == 1) ? true : false));
                    answers.add(new Answer(a2, (correctAnswer == 2) ? true : false));
                    answers.add(new Answer(a3, (correctAnswer == 3) ? true : false));
                    answers.add(new Answer(a4, (correctAnswer == 4) ? true : false));
                    q.setAnswers(answers);
                    questions.add(q);
                }
                quiz.setQuestions(questions);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return quiz;
    }

    /**
     * Loads every row of the table and returns one Quiz per distinct quiz_id, or null rather than
     * an empty list when the table has no rows.
     */
    public List<Quiz> selectAll() {
        String query = "SELECT * FROM " + mTableName;
        List<Quiz> quizes = null;
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, null);
            if (c != null && c.getCount() != 0) {
                quizes = new ArrayList<>();

                // questions grouped by their quiz id
                HashMap<Integer, List<Question>> quiz_questions = new HashMap<Integer, List<Question>>();

                // Rows are bucketed by quiz_id, so a quiz's rows need not be adjacent: rows with
                // quiz ids 5, 9, 5 give a list of two questions under 5 and one under 9, each in
                // the order the rows were read.
                while (c.moveToNext()) {
                    int quiz_id = c.getInt(c.getColumnIndex("quiz_id"));
                    Question q = new Question();
                    q.setId(c.getInt(c.getColumnIndex("id")));
                    q.setText(c.getString(c.getColumnIndex("question")));
                    int correctAnswer = c.getInt(c.getColumnIndex("correct_answer"));
                    String a1 = c.getString(c.getColumnIndex("answer1"));
                    String a2 = c.getString(c.getColumnIndex("answer2"));
                    String a3 = c.getString(c.getColumnIndex("answer3"));
                    String a4 = c.getString(c.getColumnIndex("answer4"));
                    List<Answer> answers = new ArrayList<>();
                    answers.add(new Answer(a1, (correctAnswer == 1) ? true : false));
                    answers.add(new Answer(a2, (correctAnswer == 2) ? true : false));
                    answers.add(new Answer(a3, (correctAnswer == 3) ? true : false));
                    answers.add(new Answer(a4, (correctAnswer == 4) ? true : false));
                    q.setAnswers(answers);

                    if (quiz_questions.containsKey(quiz_id)) {
                        quiz_questions.get(quiz_id).add(q);
                    } else {
                        List<Question> tList = new ArrayList<>();
                        tList.add(q);
                        quiz_questions.put(quiz_id, tList);
                    }
                }
                // HashMap key order is unspecified, so the returned list need not follow quiz id
                // or row order; only the questions inside each quiz keep row order.
                for (int quiz_id : quiz_questions.keySet()) {
                    Quiz quiz = new Quiz();
                    quiz.setId(quiz_id);
                    quiz.setQuestions(quiz_questions.get(quiz_id));
                    quizes.add(quiz);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return quizes;
    }

    /**
     * Language-filtered form of selectAll(): lang is bound as the only selection argument and the
     * grouping by quiz_id is the same, so each returned Quiz holds only its questions in that
     * language.
     */
    public List<Quiz> selectAll(String lang) {
        String query = "SELECT * FROM " + mTableName + " WHERE lang = ?";
        List<Quiz> quizes = null;
        Cursor c = null;
        try {
            c = DatabaseHandler.getInstance(getContext()).open().rawQuery(query, new String[]{lang});
            if (c != null && c.getCount() != 0) {
                quizes = new ArrayList<>();

                // questions grouped by their quiz id
                HashMap<Integer, List<Question>> quiz_questions = new HashMap<Integer, List<Question>>();

                while (c.moveToNext()) {
                    int quiz_id = c.getInt(c.getColumnIndex("quiz_id"));
                    Question q = new Question();
                    q.setId(c.getInt(c.getColumnIndex("id")));
                    q.setText(c.getString(c.getColumnIndex("question")));
                    int correctAnswer = c.getInt(c.getColumnIndex("correct_answer"));
                    String a1 = c.getString(c.getColumnIndex("answer1"));
                    String a2 = c.getString(c.getColumnIndex("answer2"));
                    String a3 = c.getString(c.getColumnIndex("answer3"));
                    String a4 = c.getString(c.getColumnIndex("answer4"));
                    List<Answer> answers = new ArrayList<>();
                    answers.add(new Answer(a1, (correctAnswer == 1) ? true : false));
                    answers.add(new Answer(a2, (correctAnswer == 2) ? true : false));
                    answers.add(new Answer(a3, (correctAnswer == 3) ? true : false));
                    answers.add(new Answer(a4, (correctAnswer == 4) ? true : false));
                    q.setAnswers(answers);

                    if (quiz_questions.containsKey(quiz_id)) {
                        quiz_questions.get(quiz_id).add(q);
                    } else {
                        List<Question> tList = new ArrayList<>();
                        tList.add(q);
                        quiz_questions.put(quiz_id, tList);
                    }
                }
                // As in selectAll(), the order of quizzes in the result follows HashMap iteration,
                // not quiz id.
                for (int quiz_id : quiz_questions.keySet()) {
                    Quiz quiz = new Quiz();
                    quiz.setId(quiz_id);
                    quiz.setQuestions(quiz_questions.get(quiz_id));
                    quizes.add(quiz);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return quizes;
    }
}
