/*
 * Turns a downloaded game pack into an in-memory Game and keeps the player's per-level progress
 * and named score saves in preferences. processGamePack reads game_<id>.json, merges its levels,
 * items, galleries and task links into the Game row loaded through GameDAO, and writes it back. It
 * then reads game_<id>_game_tasks.json, builds one typed task item list per task, and writes the
 * game again. processTasks walks game.getItems(), which processGameJson fills, so the JSON step
 * must run first. Asset names are turned into paths under the game directory, and numeric fields
 * arrive as strings that getInt and getDouble turn into 0 when they are unparsable.
 */
package hu.jalmetra.EContentViewer.Util;

import android.util.Log;
import android.util.Pair;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Game.GameSave;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemCrossWord;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemPairText;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemSlider;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemWordSearch;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
import hu.jalmetra.EContentViewer.Bean.ImageGallery;
import hu.jalmetra.EContentViewer.Prefs;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {

    /**
     * Log tag used by every Log call in this class.
     */
    private static final String TAG = "GameUtil";

    /**
     * Holds the shared instance that getInstance creates on its first call.
     */
    private static GameUtil instance = null;


    /**
     * Creates the instance lazily on the first call and hands back that same object on every later
     * call; the class keeps no per-game fields, so all state lives in the arguments, the DAO and
     * Prefs.
     */
    public static GameUtil getInstance(){
        if(instance==null){
            instance = new GameUtil();
        }

        return instance;
    }


    /**
     * Loads and parses both JSON files of one game pack and returns the resulting Game. The gameId
     * argument is used only to read the first file and the DAO row; processTasks later works from
     * game.getId().
     */
    public Game processGamePack(int gameId, String locale) {

        String basePath = ApplicationContext.getGameDir(gameId);
        File fileBasePath = new File(basePath);

        // For gameId 7 this reads <gameDir>/game_7.json, where gameDir comes from
        // ApplicationContext.getGameDir.
        File fileGameJson = new File(fileBasePath + File.separator + "game_"+gameId+".json");
        // getFileContent yields null when the file cannot be opened or read, and processGameJson
        // turns that into its own JSONException path.
        String gameJsonString = getFileContent(fileGameJson);
        Game game = processGameJson(gameJsonString, gameId, locale);

        processTasks(game);

        return game;
    }

    /**
     * Starts from the Game stored for this id and locale, replaces its levels, items and map file
     * with values from the JSON, then persists it. A missing key or a bad value anywhere except
     * the coordinates block jumps to the outer catch. The fields set up to that point stay on the
     * returned object, the later ones are not set, and the DAO update is skipped.
     */
    private Game processGameJson(String json, int gameId, String locale){

        Game game = GameDAO.getInstance(ApplicationContext.getAppContext()).selectByIdAndLang(gameId, locale);
        try {
            // Throwing here sends a missing or unreadable file into the same catch as malformed
            // JSON, so the DAO row is returned as loaded and not updated.
            if (json == null) throw new JSONException("No game data");
            JSONObject object = new JSONObject(json);

            List<GameLevel> levels = new ArrayList<>();
            JSONArray glArray = object.getJSONArray("gamelevels");
            for (int i = 0; i < glArray.length(); i++) {
                JSONObject levelObj = glArray.getJSONObject(i);
                // Ids and sort orders are stored as strings in the pack and go through getInt, so
                // a value such as "3" becomes 3 and an unparsable one becomes 0 instead of failing
                // the parse.
                int levelId = getInt(levelObj.getString("id"));
                int sortOrder = getInt(levelObj.getString("sort_order"));
                String levelName = levelObj.getString("name");
                GameLevel level = new GameLevel(levelId, sortOrder, levelName);

                // Each level carries score-range messages; from and to are read as ints and stored
                // in JSON order, with no check that the ranges are ordered or do not overlap.
                JSONArray messArray = levelObj.getJSONArray("messages");
                List<GameLevel.Message> messages = new ArrayList<>();
                for (int j = 0; j < messArray.length(); j++) {
                    JSONObject messObj = messArray.getJSONObject(j);
                    GameLevel.Message message = new GameLevel.Message();
                    message.from = getInt(messObj.getString("score_from"));
                    message.to = getInt(messObj.getString("score_to"));
                    message.message = messObj.getString("message");

                    messages.add(message);
                }
                // Messages are attached before the level is added, so every level in the list is
                // complete once the loop moves on.
                level.setMessages(messages);

                levels.add(level);
            }
            game.setLevels(levels);

            JSONArray giArray = object.getJSONArray("game_items");
            List<GameItem> items = new ArrayList<>();
            for(int i=0; i<giArray.length(); i++){
                JSONObject itemObj = giArray.getJSONObject(i);
                GameItem item = new GameItem();
                // The item id must be set before the gallery loop below, because each gallery path
                // is built from item.getId().
                item.setId(getInt(itemObj.getString("id")));
                item.setGameId(gameId);
                item.setOrder(getInt(itemObj.getString("sort_order")));
                item.setName(itemObj.getString("name"));
                item.setTypeId(getInt(itemObj.getString("type_id")));
                item.setShortDescription(itemObj.getString("short_description"));
                item.setLongDescription(itemObj.getString("long_description"));
                item.setLongDescriptionHTML(itemObj.getString("long_description_html"));
                // Latitude and longitude are parsed with getDouble, so "47.5" becomes 47.5 and an
                // unparsable value becomes 0.0.
                item.setLatitude(getDouble(itemObj.getString("latitude")));
                item.setLongitude(getDouble(itemObj.getString("longitude")));
                item.setShapeType(getInt(itemObj.getString("shape_type")));

                JSONArray gadgetsArr = itemObj.getJSONArray("gadgets");
                // Only the first gadget's value is used, as the QR code; further gadgets are
                // ignored, and an empty array leaves the QR code unset.
                if(gadgetsArr.length() > 0) {
                    JSONObject gadgetObj = gadgetsArr.getJSONObject(0);
                    item.setQrCode(gadgetObj.getString("value"));
                }

                // The coordinates field holds a JSON array encoded inside a string, so it is
                // parsed a second time. Its own catch means a bad or missing value only prints a
                // trace and leaves the coordinates unset, while the rest of the item still loads.
                try {
                    String coordsStr = itemObj.getString("coordinates");
                    JSONArray coordsArr = new JSONArray(coordsStr);
                    List<Double> ll = new ArrayList<>();
                    for(int k=0; k<coordsArr.length(); k++){
                        ll.add(getDouble(coordsArr.getString(k)));
                    }
                    // Flat list of numbers, combined into consecutive pairs
                    List<Pair<Double, Double>> coords = new ArrayList<>();
                    Double s = null;
                    // Even indexes remember the first value and odd indexes emit the pair. For
                    // example [47.5, 19.0, 47.6, 19.1] gives (47.5, 19.0) and (47.6, 19.1); with
                    // an odd count the last value has no partner and is not added.
                    for(int j=0; j<ll.size(); j++){
                        if(j%2==0){
                            s = ll.get(j);
                        }else{
                            Double v = ll.get(j);
                            coords.add(new Pair<>(s, v));
                        }
                    }
                    item.setCoordinates(coords);
                }catch(JSONException jse){
                    jse.printStackTrace();
                }

                // The item params are copied as a raw string without being parsed here.
                item.setParams(itemObj.getString("params"));

                JSONArray galArr = itemObj.getJSONArray("image_gallery");
                List<ImageGallery> galleries = new ArrayList<>();
                for(int j=0; j<galArr.length(); j++) {
                    JSONObject igObj = galArr.getJSONObject(j);
                    ImageGallery iGallery = new ImageGallery();
                    iGallery.setName(igObj.getString("name"));
                    iGallery.setDescription(igObj.getString("description"));

                    // Gallery images live in a per-item folder, for example
                    // <gameDir>/game_item_12/photo.jpg for item 12 and file photo.jpg.
                    String basePath = ApplicationContext.getGameDir(gameId);
                    iGallery.setPath(basePath + File.separator + "game_item_" + item.getId() + File.separator + igObj.getString("file"));

                    galleries.add(iGallery);
                }
                item.setGalleries(galleries);

                // Each entry links this item to a task on a given level; these gameTaskId values
                // are the ones processTasks compares with task ids.
                JSONArray taskArr = itemObj.getJSONArray("game_tasks");
                List<GameItem.TaskToLevel> taskToLevels = new ArrayList<>();
                for(int j=0; j<taskArr.length(); j++){
                    JSONObject taskObj = taskArr.getJSONObject(j);
                    GameItem.TaskToLevel task = new GameItem.TaskToLevel();
                    task.gameLevelId = getInt(taskObj.getString("gamelevel_id"));
                    task.gameTaskId = getInt(taskObj.getString("game_task_id"));
                    task.gameType = getInt(taskObj.getString("game_type"));

                    taskToLevels.add(task);
                }
                item.setTaskToLevels(taskToLevels);

                items.add(item);
            }
            game.setItems(items);

            // The map_file key is required, so if it is missing the items are already set on the
            // game but the update below is skipped.
            game.setMapFile(object.getString("map_file"));

            // Persisting here stores levels, items and the map file before the tasks file is read,
            // so a failure in processTasks does not undo them.
            GameDAO.getInstance(ApplicationContext.getAppContext()).update(game);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return game;
    }

    /**
     * Parses the tasks file into GameTask objects. Each task dispatches on its game type to build
     * typed items, and the game is persisted again. A missing file returns at once and leaves the
     * tasks and the DB untouched. An item whose type matches no branch adds nothing, but its task
     * is still kept.
     */
    private void processTasks(Game game){
        String basePath = ApplicationContext.getGameDir(game.getId());
        // For game 7 this reads <gameDir>/game_7_game_tasks.json.
        File fileGameJson = new File(new File(basePath) +File.separator+ "game_" + game.getId() + "_" + "game_tasks.json");
        String str = getFileContent(fileGameJson);
        if (str == null) return;
        // Writes the entire file content to the debug log before parsing.
        Log.d(TAG, str);

        try {
            JSONArray jsonArray = new JSONArray(str);
            List<GameTask> tasks = new ArrayList<>();
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GameTask task = new GameTask();
                task.setId(getInt(jsonObject.getString("game_task_id")));
                task.setGameType(getInt(jsonObject.getString("game_type")));
                // Time and score are optional: getString throws when the key is absent, and the
                // empty catch leaves the GameTask default in place.
                try {
                    task.setTime(getInt(jsonObject.getString("time")));
                } catch (JSONException e) {
                }
                try {
                    task.setScore(getInt(jsonObject.getString("score")));
                } catch (JSONException e) {
                }

                // The list is raw because each branch adds a different TaskItem class, and which
                // one depends on the task's game type.
                List taskItems = new ArrayList<>();
                JSONArray taskItemsArray = jsonObject.getJSONArray("items");

                for(int j=0; j<taskItemsArray.length(); j++){
                    JSONObject itemObject = taskItemsArray.getJSONObject(j);

                    // The int game type is compared against the Game.Type constants in turn, and
                    // only the first equal branch runs for each item.
                    if(task.getGameType()==Game.Type.Memory){
                        TaskItemMemory item = new TaskItemMemory();
                        // x_dimension becomes the column count and y_dimension the row count of
                        // the memory grid.
                        item.setColumn(getInt(itemObject.getString("x_dimension")));
                        item.setRow(getInt(itemObject.getString("y_dimension")));

                        JSONArray jsonFiles = itemObject.getJSONArray("files");
                        List<String> files = new ArrayList<>();
                        for(int k=0; k<jsonFiles.length(); k++){
                            // Card images resolve to <gameDir>/gametask_<taskId>/<name>, while the
                            // result files below are kept as the bare names found in the JSON.
                            files.add(ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+jsonFiles.getString(k));
                        }
                        item.setFiles(files);

                        JSONArray jsonResultFiles = itemObject.getJSONArray("resultFiles");
                        List<String> resultFiles = new ArrayList<>();
                        for(int k=0; k<jsonResultFiles.length(); k++){
                            resultFiles.add(jsonResultFiles.getString(k));
                        }
                        item.setResultFiles(resultFiles);

                        taskItems.add(item);
                    }else if(task.getGameType()==Game.Type.Slider){
                        TaskItemSlider item = new TaskItemSlider();
                        // is_number and is_show are stored as the ints read from the JSON, not
                        // turned into booleans.
                        item.setIsNumber(getInt(itemObject.getString("is_number")));
                        item.setIsShow(getInt(itemObject.getString("is_show")));
                        // The slider image uses the same per-task folder as the other task assets.
                        item.setFile(ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+itemObject.getString("file"));

                        taskItems.add(item);
                    }else if(task.getGameType()==Game.Type.QUIZ_MULTI){
                        // All six answer keys and all six is_right flags must exist, or getString
                        // throws and aborts the whole file. Answers with null or empty text are
                        // dropped, and each flag stays with its own text. If only answers 1, 2 and
                        // 4 are filled, the list holds three entries carrying flags 1, 2 and 4.
                        String question = itemObject.getString("question");
                        String answer1 = itemObject.getString("answer1");
                        String answer2 = itemObject.getString("answer2");
                        String answer3 = itemObject.getString("answer3");
                        String answer4 = itemObject.getString("answer4");
                        String answer5 = itemObject.getString("answer5");
                        String answer6 = itemObject.getString("answer6");
                        int isRight1 = getInt(itemObject.getString("is_right_answer1"));
                        int isRight2 = getInt(itemObject.getString("is_right_answer2"));
                        int isRight3 = getInt(itemObject.getString("is_right_answer3"));
                        int isRight4 = getInt(itemObject.getString("is_right_answer4"));
                        int isRight5 = getInt(itemObject.getString("is_right_answer5"));
                        int isRight6 = getInt(itemObject.getString("is_right_answer6"));

                        List<TaskItemQuiz.QuizAnswer> answers = new ArrayList<>();
                        if(!Toolkit.isNullOrEmpty(answer1))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer1, isRight1));
                        if(!Toolkit.isNullOrEmpty(answer2))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer2, isRight2));
                        if(!Toolkit.isNullOrEmpty(answer3))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer3, isRight3));
                        if(!Toolkit.isNullOrEmpty(answer4))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer4, isRight4));
                        if(!Toolkit.isNullOrEmpty(answer5))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer5, isRight5));
                        if(!Toolkit.isNullOrEmpty(answer6))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer6, isRight6));

                        taskItems.add(new TaskItemQuiz(question, answers));
                    }else if(task.getGameType()==Game.Type.QUIZ_SIMPLE){
                        // Parsed exactly like the multi-answer quiz into the same TaskItemQuiz
                        // class; only the task's game type tells the two apart.
                        String question = itemObject.getString("question");
                        String answer1 = itemObject.getString("answer1");
                        String answer2 = itemObject.getString("answer2");
                        String answer3 = itemObject.getString("answer3");
                        String answer4 = itemObject.getString("answer4");
                        String answer5 = itemObject.getString("answer5");
                        String answer6 = itemObject.getString("answer6");
                        int isRight1 = getInt(itemObject.getString("is_right_answer1"));
                        int isRight2 = getInt(itemObject.getString("is_right_answer2"));
                        int isRight3 = getInt(itemObject.getString("is_right_answer3"));
                        int isRight4 = getInt(itemObject.getString("is_right_answer4"));
                        int isRight5 = getInt(itemObject.getString("is_right_answer5"));
                        int isRight6 = getInt(itemObject.getString("is_right_answer6"));

                        List<TaskItemQuiz.QuizAnswer> answers = new ArrayList<>();
                        if(!Toolkit.isNullOrEmpty(answer1))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer1, isRight1));
                        if(!Toolkit.isNullOrEmpty(answer2))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer2, isRight2));
                        if(!Toolkit.isNullOrEmpty(answer3))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer3, isRight3));
                        if(!Toolkit.isNullOrEmpty(answer4))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer4, isRight4));
                        if(!Toolkit.isNullOrEmpty(answer5))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer5, isRight5));
                        if(!Toolkit.isNullOrEmpty(answer6))
                            answers.add(new TaskItemQuiz.QuizAnswer(answer6, isRight6));

                        taskItems.add(new TaskItemQuiz(question, answers));
                    }else if(task.getGameType()==Game.Type.QUIZ_PICTURE){
                        // The answers here are image file names under the image1 to image6 keys.
                        String question = itemObject.getString("question");
                        String answer1 = itemObject.getString("image1");
                        String answer2 = itemObject.getString("image2");
                        String answer3 = itemObject.getString("image3");
                        String answer4 = itemObject.getString("image4");
                        String answer5 = itemObject.getString("image5");
                        String answer6 = itemObject.getString("image6");
                        int isRight1 = getInt(itemObject.getString("is_right_answer1"));
                        int isRight2 = getInt(itemObject.getString("is_right_answer2"));
                        int isRight3 = getInt(itemObject.getString("is_right_answer3"));
                        int isRight4 = getInt(itemObject.getString("is_right_answer4"));
                        int isRight5 = getInt(itemObject.getString("is_right_answer5"));
                        int isRight6 = getInt(itemObject.getString("is_right_answer6"));

                        List<TaskItemQuiz.QuizAnswer> answers = new ArrayList<>();
                        // Only non-empty image names are turned into paths under
                        // <gameDir>/gametask_<taskId>/ and kept; empty slots are dropped as in the
                        // text quizzes.
                        if(!Toolkit.isNullOrEmpty(answer1)){
                            answer1 = ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+answer1;
                            answers.add(new TaskItemQuiz.QuizAnswer(answer1, isRight1));
                        }
                        if(!Toolkit.isNullOrEmpty(answer2)) {
                            answer2 = ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + answer2;
                            answers.add(new TaskItemQuiz.QuizAnswer(answer2, isRight2));
                        }
                        if(!Toolkit.isNullOrEmpty(answer3)) {
                            answer3 = ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + answer3;
                            answers.add(new TaskItemQuiz.QuizAnswer(answer3, isRight3));
                        }
                        if(!Toolkit.isNullOrEmpty(answer4)) {
                            answer4 = ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + answer4;
                            answers.add(new TaskItemQuiz.QuizAnswer(answer4, isRight4));
                        }
                        if(!Toolkit.isNullOrEmpty(answer5)) {
                            answer5 = ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + answer5;
                            answers.add(new TaskItemQuiz.QuizAnswer(answer5, isRight5));
                        }
                        if(!Toolkit.isNullOrEmpty(answer6)) {
                            answer6 = ApplicationContext.getGameDir(game.getId()) + File.separator + "gametask_" + task.getId() + File.separator + answer6;
                            answers.add(new TaskItemQuiz.QuizAnswer(answer6, isRight6));
                        }

                        taskItems.add(new TaskItemQuiz(question, answers));
                    }else if(task.getGameType()==Game.Type.LETTER_SHUFFLE){
                        String question = itemObject.getString("question");
                        // The solution word is read from the answer key and stored whole; any
                        // shuffling is not done here.
                        String word = itemObject.getString("answer");

                        taskItems.add(new TaskItemLetterShuffle(question, word));
                    }else if(task.getGameType()==Game.Type.SCRATCH_GAME){
                        String question = itemObject.getString("question");
                        // The scratch image resolves into the task's folder like the other task
                        // assets.
                        String file = ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+itemObject.getString("file");
                        // Only the exact value 1 enables rotation; any other number, including an
                        // unparsable one read as 0, disables it.
                        boolean isRotate = getInt(itemObject.getString("is_rotate"))==1;
                        // is_right names the key of the correct answer. For example "answer2"
                        // marks only the second answer true, and a value matching none of the
                        // three leaves all of them false.
                        String isRightStr = itemObject.getString("is_right");

                        Answer answer1 = new Answer();
                        answer1.setText(itemObject.getString("answer1"));
                        answer1.setTrue(isRightStr.equals("answer1"));

                        Answer answer2 = new Answer();
                        answer2.setText(itemObject.getString("answer2"));
                        answer2.setTrue(isRightStr.equals("answer2"));

                        Answer answer3 = new Answer();
                        answer3.setText(itemObject.getString("answer3"));
                        answer3.setTrue(isRightStr.equals("answer3"));

                        // A scratch item always carries exactly three answers in order, and empty
                        // texts are kept.
                        List<Answer> answers = new ArrayList<>();
                        answers.add(answer1);
                        answers.add(answer2);
                        answers.add(answer3);

                        TaskItemScratch item = new TaskItemScratch();
                        item.setQuestion(question);
                        item.setRotate(isRotate);
                        item.setFile(file);
                        item.setAnswers(answers);
                        taskItems.add(item);
                    }else if(task.getGameType()==Game.Type.PUT_ORDER_GAME){
                        TaskItemOrder item = new TaskItemOrder();
                        String question = itemObject.getString("question");
                        List<TaskItemOrder.OrderItem> items = new ArrayList<>();

                        // Each entry pairs a text with its target position. The list keeps JSON
                        // order and is not sorted by sort_order here.
                        JSONArray jsonSortOrders = itemObject.getJSONArray("sort_order_items");
                        for(int k=0; k<jsonSortOrders.length(); k++){
                            JSONObject jsonObject1 = jsonSortOrders.getJSONObject(k);
                            String text = jsonObject1.getString("text");
                            int order = getInt(jsonObject1.getString("sort_order"));

                            items.add(new TaskItemOrder.OrderItem(text, order));
                        }

                        item.setQuestion(question);
                        item.setItems(items);

                        taskItems.add(item);
                    }else if(task.getGameType()==Game.Type.HANGMAN){
                        String question = itemObject.getString("question");
                        String word = itemObject.getString("answer");
                        // attempt_num is the number of allowed attempts, and 0 if it is
                        // unparsable.
                        int attempts = getInt(itemObject.getString("attempt_num"));

                        taskItems.add(new TaskItemHangman(question, word, attempts));
                    }else if(task.getGameType()==Game.Type.WORD_SEARCH){
                        String name = itemObject.getString("name");
                        // Grid width and height of the letter board.
                        int xDimension = getInt(itemObject.getString("x_dimension"));
                        int yDimension = getInt(itemObject.getString("y_dimension"));

                        List<TaskItemWordSearch.Word> words = new ArrayList<>();
                        JSONArray wordsArr = itemObject.getJSONArray("words");
                        for(int k=0; k<wordsArr.length(); k++){
                            JSONObject wordObj = wordsArr.getJSONObject(k);
                            String wordStr = wordObj.getString("word");

                            List<Pair<Integer, Integer>> coords = new ArrayList<>();

                            // Coordinates come as a bracketed string. "[[1, 2], [1, 3]]" loses its
                            // brackets to give "1, 2, 1, 3", and the tokenizer treats every comma
                            // and space as a separator. The loop then yields (1, 2) and (1, 3),
                            // and a trailing unpaired number is not added.
                            String coordsRaw = wordObj.getString("coords");
                            coordsRaw = coordsRaw.replaceAll("\\[", "");
                            coordsRaw = coordsRaw.replaceAll("\\]", "");
                            StringTokenizer stringTokenizer = new StringTokenizer(coordsRaw, ", ");
                            Integer x = null;
                            int l = 0;
                            while (stringTokenizer.hasMoreTokens()){
                                if(l++%2==0){
                                    // These tokens go through Integer.parseInt, not getInt, so a
                                    // non-integer token throws NumberFormatException, which the
                                    // JSONException catch of this method does not handle.
                                    x = Integer.parseInt(stringTokenizer.nextToken());
                                }else{
                                    int y = Integer.parseInt(stringTokenizer.nextToken());
                                    coords.add(new Pair<>(x, y));
                                }
                            }

                            words.add(new TaskItemWordSearch.Word(wordStr, coords));
                        }


                        taskItems.add(new TaskItemWordSearch(name, xDimension, yDimension, words));

                    }else if(task.getGameType()==Game.Type.CROSSWORDS){
                        String name = itemObject.getString("name");
                        String answer = itemObject.getString("answer");
                        // answer_col is the column in which the solution word runs through the
                        // rows.
                        int answerCol = getInt(itemObject.getString("answer_col"));

                        List<TaskItemCrossWord.Word> words = new ArrayList<>();
                        JSONArray wordsArr = itemObject.getJSONArray("words");
                        for(int k=0; k<wordsArr.length(); k++){
                            JSONObject wordObj = wordsArr.getJSONObject(k);
                            String definition = wordObj.getString("definition");
                            String ans = wordObj.getString("answer");
                            // Each word carries its own start column and row in the grid.
                            int startCol = getInt(wordObj.getString("start_col"));
                            int startRow = getInt(wordObj.getString("start_row"));
                            words.add(new TaskItemCrossWord.Word(definition, ans, startCol, startRow));
                        }

                        // Orders the words by start row, ascending. Collections.sort is stable, so
                        // words in the same row keep their JSON order; rows 3, 1, 1 become 1, 1,
                        // 3.
                        Collections.sort(words, new Comparator<TaskItemCrossWord.Word>() {
                            @Override
                            public int compare(TaskItemCrossWord.Word lhs, TaskItemCrossWord.Word rhs) {
                                return lhs.getStartRow() > rhs.getStartRow() ? 1
                                        : rhs.getStartRow() > lhs.getStartRow() ? -1 : 0;
                            }
                        });

                        taskItems.add(new TaskItemCrossWord(name, answer, answerCol, words));
                    }else if(task.getGameType() == Game.Type.YES_NO_QUIZ){
                        String text = itemObject.getString("text");
                        // is_true is kept as the int read from the JSON.
                        int isTrue = getInt(itemObject.getString("is_true"));

                        taskItems.add(new TaskItemYesNoQuiz(text, isTrue));
                    }else if(task.getGameType() == Game.Type.TYPE_QUIZ){
                        String text = itemObject.getString("text");
                        String answer = itemObject.getString("answer");

                        taskItems.add(new TaskItemTypeQuiz(text, answer));
                    }else if(task.getGameType() == Game.Type.PAIR_TEXT_GAME){
                        TaskItemPairText item = new TaskItemPairText();
                        String question = itemObject.getString("question");
                        List<TaskItemPairText.OrderItem> items = new ArrayList<>();

                        JSONArray jsonItems = itemObject.getJSONArray("pairs");
                        for(int k=0; k<jsonItems.length(); k++){
                            JSONObject jsonObject1 = jsonItems.getJSONObject(k);
                            String text1 = jsonObject1.getString("text");
                            String text2 = jsonObject1.getString("text_pair");

                            // Pairs are numbered from 1 by their position in the pairs array, so
                            // the third pair gets number 3.
                            items.add(new TaskItemPairText.OrderItem(text1, text2, k+1));
                        }

                        item.setQuestion(question);
                        item.setItems(items);

                        taskItems.add(item);
                    }else if(task.getGameType()==Game.Type.ORDER_PICTURE){
                        // Picture ordering reuses TaskItemOrder, but its entries come from the
                        // items key and carry an image name instead of text.
                        TaskItemOrder item = new TaskItemOrder();
                        String question = itemObject.getString("question");
                        List<TaskItemOrder.OrderItem> items = new ArrayList<>();

                        JSONArray jsonSortOrders = itemObject.getJSONArray("items");
                        for(int k=0; k<jsonSortOrders.length(); k++){
                            JSONObject jsonObject1 = jsonSortOrders.getJSONObject(k);
                            String text = jsonObject1.getString("image");
                            // A non-empty image name becomes a path in the task folder, while an
                            // empty one is stored unchanged.
                            if(!Toolkit.isNullOrEmpty(text))
                                text = ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+text;
                            int order = getInt(jsonObject1.getString("sort_order"));

                            items.add(new TaskItemOrder.OrderItem(text, order));
                        }

                        item.setQuestion(question);
                        item.setItems(items);

                        taskItems.add(item);
                    }else if(task.getGameType() == Game.Type.PAIR_PICTURE_GAME){
                        TaskItemPairText item = new TaskItemPairText();
                        String question = itemObject.getString("question");
                        List<TaskItemPairText.OrderItem> items = new ArrayList<>();

                        JSONArray jsonItems = itemObject.getJSONArray("pairs");
                        for(int k=0; k<jsonItems.length(); k++){
                            // Unlike the text variant, each pair is a two-element array [left,
                            // right] of image names, not an object with named keys.
                            JSONArray jsonArray1 = jsonItems.getJSONArray(k);
                            String text1 = jsonArray1.getString(0);
                            if(!Toolkit.isNullOrEmpty(text1))
                                text1 = ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+text1;

                            String text2 = jsonArray1.getString(1);
                            if(!Toolkit.isNullOrEmpty(text2))
                                text2 = ApplicationContext.getGameDir(game.getId())+File.separator+"gametask_"+task.getId()+File.separator+text2;

                            items.add(new TaskItemPairText.OrderItem(text1, text2, k+1));
                        }

                        item.setQuestion(question);
                        item.setItems(items);

                        taskItems.add(item);
                    }
                }

                // The task is kept even when no item matched its type, and then its item list is
                // empty.
                task.setTaskItems(taskItems);
                tasks.add(task);
            }

            // Tasks are set on the game before the persist below, so the update stores them with
            // the data already loaded.
            game.setTasks(tasks);

            // Looks for an item referencing each task; the result is not used
            for(GameTask task : tasks){
                for(GameItem gameItem : game.getItems()){
                    boolean found = false;
                    for (GameItem.TaskToLevel taskToLevel : gameItem.getTaskToLevels()){
                        if(task.getId()==taskToLevel.gameTaskId){
                            found = true;
                            break;
                        }
                    }
                    if(found){
                        break;
                    }
                }
            }

            // Saves the game again, now including its tasks.
            GameDAO.getInstance(ApplicationContext.getAppContext()).update(game);

        } catch (JSONException e) {
            // Any JSON error before setTasks discards every task parsed so far and skips this
            // update; the items already saved by processGameJson remain.
            Log.e(TAG, "", e);
        }

    }

    /**
     * Returns the first stored state whose game id and level id both match, or null when none
     * matches or Prefs returns no list.
     */
    public GameState getStateOfGame(int gameId, int levelId){
        List<GameState> states = Prefs.getGameStates(ApplicationContext.getAppContext());
        if(states!=null){
            for(GameState item : states){
                if(item.getGameId()==gameId && item.getGameLevelId()==levelId){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Collects every stored state of the game across all its levels. The result is an empty list,
     * never null, when none match.
     */
    public List<GameState> getStatesOfGame(int gameId){
        List<GameState> states = Prefs.getGameStates(ApplicationContext.getAppContext());
        List<GameState> result = new ArrayList<>();

        if(states!=null){
            for(GameState item : states){
                if(item.getGameId()==gameId){
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * List.remove drops the first element equal to state, so a match depends on GameState
     * equality, and then the whole list is written back to Prefs.
     */
    public void removeState(GameState state){
        List<GameState> states = Prefs.getGameStates(ApplicationContext.getAppContext());
        states.remove(state);
        Prefs.saveGameStates(ApplicationContext.getAppContext(), states);
    }

    /**
     * Adds a named score and time entry to the save record of this game and level, creating that
     * record when none exists, and writes all saves back to Prefs.
     */
    public void saveGame(GameState state, String name, String locale){
        List<GameSave> saves = Prefs.getGameSaves(ApplicationContext.getAppContext());
        // Saves are grouped so that there is one GameSave per game and level pair holding many
        // entries. A repeated name is appended as a new entry and does not replace the old one.
        for(GameSave item : saves){
            if(item.getGameId()==state.getGameId() && item.getGameLevelId()==state.getGameLevelId()){
                List<GameSave.GameSaveItem> saveItems = item.getItems();

                GameSave.GameSaveItem saveItem = new GameSave.GameSaveItem();
                saveItem.name = name;
                saveItem.score = state.getScore();
                saveItem.time = state.getTime();

                saveItems.add(saveItem);

                item.setItems(saveItems);

                Prefs.saveGameSaves(ApplicationContext.getAppContext(), saves);

                // Returning here skips the DAO lookup, which only the create path needs.
                return;
            }
        }

        // The game is loaded only to fill in the display names, and locale is used only by this
        // lookup.
        Game game = GameDAO.getInstance(ApplicationContext.getAppContext()).selectByIdAndLang(state.getGameId(), locale);

        // Stays empty when the state's level id matches none of the game's levels.
        String levelName = "";
        for(GameLevel item : game.getLevels()){
            if(item.getId()==state.getGameLevelId()){
                levelName = item.getName();
                break;
            }
        }

        GameSave saveItem = new GameSave();
        saveItem.setGameId(state.getGameId());
        saveItem.setGameLevelId(state.getGameLevelId());
        saveItem.setGameName(game.getName());
        saveItem.setLevelName(levelName);

        List<GameSave.GameSaveItem> saveItems = new ArrayList<>();
        GameSave.GameSaveItem saveItemItem = new GameSave.GameSaveItem();
        saveItemItem.name = name;
        saveItemItem.score = state.getScore();
        saveItemItem.time = state.getTime();

        saveItems.add(saveItemItem);

        saveItem.setItems(saveItems);

        saves.add(saveItem);

        Prefs.saveGameSaves(ApplicationContext.getAppContext(), saves);
    }

    /**
     * Marks as completed each item of the given game whose id appears in the completed list of the
     * matching stored state. It only sets the flag and never clears it, changes the passed Game in
     * memory, and persists nothing.
     */
    public void setItemsCompleted(Game game, int levelId){
        List<GameState> states = Prefs.getGameStates(ApplicationContext.getAppContext());
        GameState finded = null;
        if(states!=null){
            for(GameState state : states){
                if(state.getGameId()==game.getId() && state.getGameLevelId()==levelId){
                    finded = state;
                    break;
                }
            }

            // When no state matches this game and level, the items are left exactly as they were.
            if(finded!=null){
                for (GameItem gameItem : game.getItems()) {
                    for (GameState.Item stateItem : finded.getCompletedItems()){
                        if(gameItem.getId()==stateItem.gameItemId) {
                            gameItem.setCompleted(true);
                        }
                    }
                }
            }
        }
    }





    /**
     * Reads the stream line by line and adds a newline after each line, so non-empty output always
     * ends in one and CRLF endings become LF. The reader is built without a charset, so the
     * platform default decoding applies.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = rd.readLine()) != null) {
            sb.append(line).append("\n");
        }

        // Closing the reader also closes the stream; getFileContent closes it once more in its
        // finally block.
        rd.close();
        return sb.toString();
    }

    /**
     * Returns the whole file as text, or null when it cannot be opened or read; the error is
     * logged, not thrown, and callers check for null.
     */
    private static String getFileContent(File file) {

        String content = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);

            content = convertStreamToString(is);

        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
        }
        return content;
    }

    /**
     * Parses a decimal int, returning 0 for null or unparsable text after printing the trace. For
     * example "12" gives 12, while "abc" and "1.5" both give 0.
     */
    private static int getInt(String value) {
        if (value == null) {
            return 0;
        } else {
            int result = 0;
            try {
                result = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Same pattern as getInt for floats: 0 on null or on a NumberFormatException.
     */
    private static float getFloat(String value) {
        if (value == null) {
            return 0;
        } else {
            float result = 0;
            try {
                result = Float.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Same pattern for doubles: "47.5" gives 47.5, and null or unparsable text gives 0.0.
     */
    private static double getDouble(String value) {
        if (value == null) {
            return 0;
        } else {
            double result = 0;
            try {
                result = Double.valueOf(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

}
