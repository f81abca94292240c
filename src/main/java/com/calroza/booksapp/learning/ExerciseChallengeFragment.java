/*
 * Runs a timed challenge as a horizontal pager that alternates an index page and an exercise page
 * for every exercise in the hosting activity's challenge. setupExercises inflates all exercise
 * views up front into a list of page views. PageAdapter moves a page into its placeholder frame
 * only when its position equals currentPage. Each answer handler records user_answer and
 * answerCorrect on the Exercise2, plays a feedback sound, and after a short delay calls
 * goToNextQuestion. That method starts the next exercise and scrolls on, or finishes the
 * challenge. A countdown started in onViewCreated also finishes the challenge, and both paths
 * first write an adjusted data.duration back into the challenge.
 */
package com.calroza.booksapp.learning;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseExerciseFragment;
import com.calroza.booksapp.model.Exercise2;
import com.calroza.booksapp.model.ExerciseOption;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.GridSpacingItemDecoration;
import com.calroza.booksapp.view.TextInputView;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.RxTimerUtil;
import com.jalrorix.util.Utils;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be an ExerciseChallengeActivity, since onViewCreated casts activity to it
 * and every exercise lookup goes through it.
 */
public class ExerciseChallengeFragment extends BaseExerciseFragment {
    /**
     * Two views per exercise: the index page at position 2i and the exercise page at 2i+1. Its
     * size is twice the exercise count and is also the pager's item count.
     */
    private List<View> pages;
    /**
     * Only its presence matters here: onPageSelected starts the first exercise and updates the
     * progress bar only when it is non-null.
     */
    ChallengeListener listener;
    /**
     * The exercise page currently being built. inflateLayout attaches into it, so it must point at
     * the right page before showExercise runs.
     */
    private ViewGroup container;
    private ExerciseChallengeActivity challengeActivity;
    private List<Exercise2> exercises;
    private RxTimerUtil countdownTimer;
    ProgressBar progressBar;
    private SoundPool soundPool;
    private int goodJobSoundId;
    private int tryAgainSoundId;
    private DiscreteScrollView scrollView;
    /**
     * Action run when an exercise's page is selected. Only exercises whose builder set up audio
     * get an entry.
     */
    private Map<Exercise2, AnswerStartListener> answerStartCallbacks = new HashMap<>();
    /**
     * The only pager position PageAdapter fills. It must be set before scrolling to a position, or
     * that page is shown empty.
     */
    private int currentPage;
    /**
     * Chosen by exercise index modulo 10, so the eleventh exercise (i = 10) reuses the first icon.
     */
    private int[] indexIcons = new int[]{R.drawable.ic_question_1, R.drawable.ic_question_2, R.drawable.ic_question_3,
            R.drawable.ic_question_4, R.drawable.ic_question_5, R.drawable.ic_question_6, R.drawable.ic_question_7,
            R.drawable.ic_question_8, R.drawable.ic_question_9, R.drawable.ic_question_10};
    /**
     * Last tick value from countdownTimer. It is subtracted from data.duration when the challenge
     * ends.
     */
    private long elapsedSeconds = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_chanllenge, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.recycler_view);
        scrollView.setOrientation(DSVOrientation.HORIZONTAL);
        scrollView.setItemTransitionTimeMillis(150);
        scrollView.setAdapter(new PageAdapter());
        scrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScroll(float scrollPosition, int currentIndex, int newIndex, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newHolder) {

            }

            @Override
            public void onScrollEnd(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                scrollView.requestLayout();
            }

            @Override
            public void onScrollStart(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            }
        });
        // Must run before setupExercises, which reads the challenge through challengeActivity.
        challengeActivity = (ExerciseChallengeActivity) activity;
        TextView countDownView = view.findViewById(R.id.tv_count_down);
        setupExercises();
        countdownTimer = new RxTimerUtil();
        // The interval length is data.duration seconds converted to milliseconds. Each tick shows
        // its value with an s suffix and keeps it in elapsedSeconds.
        countdownTimer.interval(challengeActivity.getChallenge().data.duration * 1000L, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long number) {
                elapsedSeconds = number;
                countDownView.setText(number + "s");
            }

            @Override
            public void onFinish() {
                // Writes back duration minus the last tick plus one before ending. For example,
                // duration 60 with a last tick of 5 stores 56.
                challengeActivity.getChallenge().data.duration = challengeActivity.getChallenge().data.duration - elapsedSeconds + 1;
                challengeActivity.finishChallenge();
            }
        });
        progressBar = view.findViewById(R.id.progress);
        setupSounds();
    }

    @SuppressLint("NewApi")
    private void setupSounds() {
        // Both feedback clips are loaded once here, so answer handlers can play them by id. Up to
        // 10 streams may play at the same time.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        goodJobSoundId = soundPool.load(getActivity(), R.raw.good_job, 1);
        tryAgainSoundId = soundPool.load(getActivity(), R.raw.try_again, 1);
    }

    private void playSound(int soundId) {
        // Plays at full left and right volume, priority 0, with no loop and at normal rate.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    private void setupExercises() {
        // Every exercise's non-empty options go through AppConfig.prepareOptions before any page
        // is built, so the option views below see the prepared lists.
        if (challengeActivity.getChallenge() != null && challengeActivity.getChallenge().data != null && challengeActivity.getChallenge().data.exercises.size() != 0) {
            for (Exercise2 exercise : challengeActivity.getChallenge().data.exercises) {
                if (exercise.options != null && exercise.options.size() > 0) {
                    AppConfig.prepareOptions(exercise.options);
                }
            }
        }
        // Requires the challenge and its data to be non-null here.
        exercises = challengeActivity.getChallenge().data.exercises;
        pages = new ArrayList<>();
        for (int i = 0; i < exercises.size(); i++) {
            // Index page for position 2i. It is inflated without a parent so PageAdapter can
            // attach it to a frame later.
            View indexView = LayoutInflater.from(activity).inflate(R.layout.vp_challenge_index, null, false);
            ImageView indexImage = indexView.findViewById(R.id.iv_index);
            indexImage.setImageResource(indexIcons[i % (indexIcons.length)]);
            pages.add(indexView);
            View view = LayoutInflater.from(activity).inflate(R.layout.vp_word_challenge, null, false);
            // Set before showExercise, because every inflateLayout call in the show methods
            // attaches into container.
            container = view.findViewById(R.id.layout_exercise);
            showExercise(exercises.get(i));
            pages.add(view);
        }
        scrollView.addOnItemChangedListener((viewHolder, position) -> onPageSelected(viewHolder, position));
    }

    /**
     * Odd positions are exercise pages and even ones index pages. Either way, position / 2 gives
     * the exercise index.
     */
    private void onPageSelected(RecyclerView.ViewHolder viewHolder, int position) {
        if (listener != null) {
            // Only the first exercise is started here; later ones are started in goToNextQuestion
            // before the pager moves on.
            if (position == 1) {
                challengeActivity.startExercise(exercises.get(0));
            }
            // Progress by completed pairs, using integer division. With 4 exercises, position 3
            // gives (3+1)/2 = 2, then 2*100/4 = 50. Position 2 gives 3/2 = 1, which is 25.
            int progress = (position + 1) / 2 * 100 / exercises.size();
            progressBar.setProgress(progress);
        }
        // Entering an exercise page runs its registered start action, which plays the question
        // audio when one was set up.
        if (position % 2 == 1) {
            if (answerStartCallbacks.get(exercises.get(position / 2)) != null) {
                answerStartCallbacks.get(exercises.get(position / 2)).onStartAnswer();
            }
        }
    }

    /**
     * Dispatches on the type string. The first two types add options below the question, and the
     * sorting type goes through showSortQuestion. The last two listed types build nothing, and
     * unlisted types also leave the page empty.
     */
    protected void showExercise(Exercise2 exercise) {
        switch (exercise.type) {
            case "选择题":    //选择题
                showBasicQuestion(exercise);
                showOptions(exercise);
                break;
            case "词汇挑战":    //词汇挑战
                showWordChallenge(exercise);
                showOptions(exercise);
                break;
            case "排序题":    //排序题
                showSortQuestion(exercise);
                break;
            case "朗读题":    //朗读题
                ignoreQuestion(exercise);
                break;
            case "填空题":
                ignoreQuestion(exercise);
                break;
        }
    }

    /**
     * The first two sub types build the same sort view and differ only in the showInput flag. The
     * third builds nothing.
     */
    private void showSortQuestion(Exercise2 exercise) {
        switch (exercise.sub_type) {
            case "文字":
                showTextSortQuestion(exercise, false);
                break;
            case "回填":
                showTextSortQuestion(exercise, true);
                break;
            case "图片":
                ignoreQuestion(exercise);
                break;
        }
    }

    /**
     * Splits the first source segment on the [] marker and replaces it with the pieces. For
     * "a[]b[]c" the pieces are a, b, c, giving segments "a[]" and "b[]c" with indices 0 and 1.
     * Text with one or no marker gives at most two pieces and is left unchanged. Java's split
     * drops trailing empty pieces, so "a[]b[]" yields two pieces and is also left alone.
     */
    public void splitSourceSequence(Exercise2 exercise2) {
        if (exercise2.source_sequence.size() == 0) {
            return;
        }
        String sourceText = exercise2.source_sequence.get(0).content;
        String[] sourceArray = sourceText.split("\\[\\]");
        if (sourceArray.length > 2) {
            for (int i = 0; i < sourceArray.length; i++) {
                Exercise2.SourceSegment segment = new Exercise2.SourceSegment();
                // The second-to-last piece absorbs the last one, so the final marker and the
                // trailing text stay in one segment.
                if (i == sourceArray.length - 2) {
                    segment.content = sourceArray[i] + "[]" + sourceArray[i + 1];
                } else {
                    segment.content = sourceArray[i] + "[]";
                }
                segment.index = i;
                segment.content_type = exercise2.source_sequence.get(0).content_type;
                // The last piece is never added on its own, because it was merged into the segment
                // before it.
                if (i < sourceArray.length - 1) {
                    exercise2.source_sequence.add(segment);
                }
            }
            // The new segments were appended after the original, so removing index 0 leaves only
            // them, in order.
            exercise2.source_sequence.remove(0);
        }
    }

    /**
     * 文本排序题
     */
    private void showTextSortQuestion(Exercise2 exercise2, boolean showInput) {
        // Must run first so that the input view below receives the split source segments.
        splitSourceSequence(exercise2);
        boolean canPlayVoice = false;
        String voiceUri = null;
        ViewGroup view = inflateLayout(R.layout.exercise_question_text_sort);
        ImageView ivVoice = view.findViewById(R.id.iv_voice);
        // Reference audio takes priority over a voice attachment. With neither, the voice icon is
        // hidden and no start action is registered.
        if (!TextUtils.isEmpty(exercise2.question.reference)) {
            canPlayVoice = true;
            voiceUri = exercise2.question.reference;
        } else if (TextUtils.equals("语音", exercise2.question.attach_type) && !TextUtils.isEmpty(exercise2.question.attach)) {
            canPlayVoice = true;
            voiceUri = exercise2.question.attach;
        } else {
            ivVoice.setVisibility(View.GONE);
        }
        TextView textTitle = view.findViewById(R.id.tv_title);
        textTitle.setText(exercise2.question.text);
        TextInputView textInputView = view.findViewById(R.id.tv_attach);
        if (canPlayVoice) {
            String finalVoiceUri = voiceUri;
            ivVoice.setOnClickListener((v) -> {
                onReferenceClicked(finalVoiceUri, v);
            });
            // The same audio also plays automatically when this exercise's page is selected.
            answerStartCallbacks.put(exercise2, () -> playReference(finalVoiceUri));
        }
        TextView tvSubmit = view.findViewById(R.id.tv_submit);
        // The last exercise gets the submit label and all others the next-question label.
        int exerciseIndex = exercises.indexOf(exercise2);
        if (exerciseIndex == exercises.size() - 1) {
            if(tvSubmit != null) {
                tvSubmit.setText("提交");
            }
        } else {
            if(tvSubmit != null) {
                tvSubmit.setText("下一题");
            }
        }
        tvSubmit.setOnClickListener((v) -> {
            onSortSubmitClicked(tvSubmit, textInputView, exercise2, v);
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                onBindViewHolder((TextSortViewHolder) viewHolder, i);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
                onBindViewHolder((TextSortViewHolder) holder, position, payloads);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return createHolder(viewGroup, i);
            }

            @NonNull
            public TextSortViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.rv_item_exercise_answer_text_sort, null);
                return new TextSortViewHolder(ExerciseChallengeFragment.this, view);
            }

            public void onBindViewHolder(@NonNull TextSortViewHolder holder, int position) {
                // Rows are the destination segments. Tapping a row toggles its selection and adds
                // or removes its text in the input view.
                Exercise2.SourceSegment segment = exercise2.destination_sequence.get(position);
                holder.textView.setText(segment.content);
                holder.textLayout.setOnClickListener((v) -> {
                    onSortItemClicked(holder, textInputView, segment, v);
                });
            }

            private void onSortItemClicked(@NonNull TextSortViewHolder holder, TextInputView textInputView, Exercise2.SourceSegment segment, View v) {
                if (holder.textLayout.isSelected()) {
                    holder.textLayout.setSelected(false);
                    textInputView.removeText(segment.content);
                } else {
                    holder.textLayout.setSelected(true);
                    textInputView.addText(segment.content);
                }
            }

            // super re-runs the full bind before the selection on the row is cleared.
            public void onBindViewHolder(@NonNull TextSortViewHolder sortViewHolder, int position, @NonNull List payloads) {
                super.onBindViewHolder(sortViewHolder, position, payloads);
                if(!payloads.isEmpty()) {
                    sortViewHolder.textLayout.setSelected(false);
                }

            }

            @Override
            public int getItemCount() {
                return exercise2.destination_sequence.size();
            }
        });
        textInputView.setMovementMethod(LinkMovementMethod.getInstance());
        textInputView.setSequences(exercise2.source_sequence, exercise2.destination_sequence);
        textInputView.setOnTextInPutListener(new TextInputView.TextInputListener() {
            @Override
            public void onTextRemoved(String content) {
                for (int i = 0; i < exercise2.destination_sequence.size(); i++) {
                    Exercise2.SourceSegment segment = exercise2.destination_sequence.get(i);
                    if (TextUtils.equals(content, segment.content)) {
                        recyclerView.getAdapter().notifyItemChanged(i, 0);
                    }
                }
            }

            @Override
            public void onInputChanged(boolean isFull, boolean correct) {
                // Submit stays disabled until the input view reports every slot filled.
                // Correctness is recorded on each change and again on submit.
                exercise2.answerCorrect = correct;
                tvSubmit.setEnabled(isFull);
            }
        });
    }

    private void onReferenceClicked(String voiceUri, View v) {
        playAudio(voiceUri);
    }

    private void playReference(String voiceUri) {
        playAudio(voiceUri);
    }

    /**
     * Blocks repeat clicks, reveals the result in the input view and stores the answer and
     * correctness. It moves on only after 2 seconds, while the result is shown.
     */
    private void onSortSubmitClicked(TextView tvSubmit, TextInputView textInputView, Exercise2 exercise2, View v) {
        tvSubmit.setClickable(false);
        textInputView.showResult(true);
        exercise2.userAnsweList = textInputView.getUserAnswer();
        exercise2.answerCorrect = textInputView.getUserCorrect();
        tvSubmit.postDelayed(() -> advanceAfterSubmit(exercise2), 2000);
    }

    private void advanceAfterSubmit(Exercise2 exercise2) {
        goToNextQuestion(exercise2);
    }

    //文字、文字+图片
    private void showBasicQuestion(Exercise2 res) {
        boolean canPlayVoice = false;
        String voiceUri = null;
        ViewGroup view = inflateLayout(R.layout.exercise_question);
        ImageView ivVoice = view.findViewById(R.id.iv_voice_1);
        // Voice selection follows the same priority as in the sort question. Here the icon is
        // shown only when a clip exists.
        if (!TextUtils.isEmpty(res.question.reference)) {
            canPlayVoice = true;
            voiceUri = res.question.reference;
        } else if (TextUtils.equals("语音", res.question.attach_type) && !TextUtils.isEmpty(res.question.attach)) {
            canPlayVoice = true;
            voiceUri = res.question.attach;
        }
        if (canPlayVoice) {
            ivVoice.setVisibility(View.VISIBLE);
            String finalVoiceUri = voiceUri;
            ivVoice.setOnClickListener(v -> onVoiceClicked(finalVoiceUri, v));
            answerStartCallbacks.put(res, () -> playVoice(finalVoiceUri));
        }
        TextView textTitle = view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(res.question.text)) {
            // Raw newlines become <br> because Html.fromHtml treats them as plain whitespace.
            String text = res.question.text.replaceAll("\n", "<br>");
            textTitle.setText(Html.fromHtml(text));
        }
        ImageView ivAttach = view.findViewById(R.id.iv_attach);
        // Image attachments load through GlideUtil. Text attachments and text input below are
        // rendered as HTML, like the title.
        if (TextUtils.equals("图片", res.question.attach_type)) {
            ivAttach.setVisibility(View.VISIBLE);
            GlideUtil.loadImage(activity, res.question.attach, ivAttach);
        }
        TextView textAttach = view.findViewById(R.id.tv_attach);
        if (TextUtils.equals("文字", res.question.attach_type) && !TextUtils.isEmpty(res.question.attach)) {
            textAttach.setVisibility(View.VISIBLE);
            String text = res.question.attach.replaceAll("\n", "<br>");
            textAttach.setText(Html.fromHtml(text));
        }
        TextView textInput = view.findViewById(R.id.tv_input);
        if (TextUtils.equals("文字", res.question.input_type) && !TextUtils.isEmpty(res.question.input)) {
            textInput.setVisibility(View.VISIBLE);
            String text = res.question.input.replaceAll("\n", "<br>");
            textInput.setText(Html.fromHtml(text));
        }
    }

    private void onVoiceClicked(String voiceUri, View v) {
        playAudio(voiceUri);
    }

    private void playVoice(String voiceUri) {
        playAudio(voiceUri);
    }

    //词汇挑战
    private void showWordChallenge(Exercise2 res) {
        // The voice icon is always active here. Its clip is question.attach, which also plays when
        // the page is selected.
        ViewGroup view = inflateLayout(R.layout.exercise_question_word_challenge);
        TextView textTitle = view.findViewById(R.id.tv_title);
        textTitle.setText(res.question.text);
        ImageView ivVoice = view.findViewById(R.id.iv_voice);
        ivVoice.setOnClickListener(v -> onWordVoiceClicked(res, v));
        answerStartCallbacks.put(res, () -> playWordVoice(res));
    }

    private void onWordVoiceClicked(Exercise2 res, View v) {
        playAudio(res.question.attach);
    }

    private void playWordVoice(Exercise2 res) {
        playAudio(res.question.attach);
    }

    private void showOptions(Exercise2 exercise2) {
        // Only the first option's content type is checked, so options must be non-empty. Other
        // types add no options.
        String type = exercise2.options.get(0).content_type;
        switch (type) {
            case "文字":
                // Exactly two text options, each shorter than two characters, become a true/false
                // pair, for example "T" and "F". Any other text options become a list.
                if (exercise2.options.size() == 2 && exercise2.options.get(0).content.length() < 2 &&
                        exercise2.options.get(1).content.length() < 2) {
                    showJudgeOptions(exercise2);
                } else {
                    showTextChoices(exercise2);
                }
                break;
            case "图片":
                showImageChoices(exercise2);
                break;
        }
    }

    private void showJudgeOptions(Exercise2 res) {
        ViewGroup optionLayout = inflateLayout(R.layout.rv_item_exercise_answer_jduge_choice);
        ImageView okView = optionLayout.findViewById(R.id.iv_correct);
        ImageView errorView = optionLayout.findViewById(R.id.iv_error);
        ImageView correctFlagView = optionLayout.findViewById(R.id.iv_correct_bg);
        ImageView errorFlagView = optionLayout.findViewById(R.id.iv_error_bg);
        // Each button passes the flag views in the order its handler names them, so each handler
        // treats its own side's flag first.
        okView.setOnClickListener(v -> onTrueClicked(okView, errorView, res, correctFlagView, errorFlagView, v));

        errorView.setOnClickListener(v -> onFalseClicked(okView, errorView, res, errorFlagView, correctFlagView, v));
    }

    private void onTrueClicked(ImageView okView, ImageView errorView, Exercise2 res, ImageView correctFlagView,
                               ImageView errorFlagView, View v) {
        // Both buttons are disabled first, so only one answer is taken. Only an option with
        // content T or Y counts as the true side; if none matches, nothing is recorded and the
        // exercise does not advance.
        okView.setClickable(false);
        errorView.setClickable(false);
        for (ExerciseOption option : res.options) {
            if (TextUtils.equals("T", option.content) || TextUtils.equals("Y", option.content)) {
                if (option.is_correct) {
                    res.answerCorrect = true;
                    res.user_answer = option.content;
                    playSound(goodJobSoundId);
                    correctFlagView.setVisibility(View.VISIBLE);
                    correctFlagView.setImageResource(R.drawable.bg_judge_correct);
                    correctFlagView.postDelayed(() -> advanceAfterTrue(res), 500);
                } else {
                    // Wrong answer: the true side's flag turns to the error image after 300 ms.
                    // The false side's flag shows the correct background at once, and the exercise
                    // advances after 1 second.
                    correctFlagView.postDelayed(() -> showErrorFlag(correctFlagView), 300);
                    res.answerCorrect = false;
                    res.user_answer = option.content;
                    playSound(tryAgainSoundId);
                    errorFlagView.setVisibility(View.VISIBLE);
                    errorFlagView.setImageResource(R.drawable.bg_judge_correct);
                    errorFlagView.postDelayed(() -> advanceAfterTrueWrong(res), 1000);
                }
            }
        }
    }

    private void advanceAfterTrue(Exercise2 res) {
        goToNextQuestion(res);
    }

    private static void showErrorFlag(ImageView correctFlagView) {
        if (correctFlagView != null) {
            correctFlagView.setVisibility(View.VISIBLE);
            correctFlagView.setImageResource(R.drawable.bg_judge_error);
        }
    }

    private void advanceAfterTrueWrong(Exercise2 res) {
        goToNextQuestion(res);
    }

    private void onFalseClicked(ImageView okView, ImageView errorView, Exercise2 res, ImageView errorFlagView,
                                ImageView correctFlagView, View v) {
        okView.setClickable(false);
        // Mirrors onTrueClicked, but matches options with content F or N as the false side.
        errorView.setClickable(false);
        for (ExerciseOption option : res.options) {
            if (TextUtils.equals("F", option.content) || TextUtils.equals("N", option.content)) {
                if (option.is_correct) {
                    res.answerCorrect = true;
                    res.user_answer = option.content;
                    playSound(goodJobSoundId);
                    errorFlagView.setVisibility(View.VISIBLE);
                    // Advances after 500 ms. The image set on the next line still applies at once,
                    // since postDelayed only schedules.
                    errorFlagView.postDelayed(() -> advanceIfVisible(errorFlagView, res), 500);
                    errorFlagView.setImageResource(R.drawable.bg_judge_correct);
                } else {
                    res.answerCorrect = false;
                    res.user_answer = option.content;
                    playSound(tryAgainSoundId);
                    errorFlagView.setVisibility(View.VISIBLE);
                    // Wrong answer: the false side shows the error image at once and the true side
                    // shows the side-correct icon after 300 ms. The exercise then advances after 1
                    // second.
                    errorFlagView.setImageResource(R.drawable.bg_judge_error);
                    correctFlagView.postDelayed(() -> showCorrectFlag(correctFlagView), 300);
                    errorView.postDelayed(() -> advanceAfterFalseWrong(res), 1000);
                }
            }
        }
    }

    private void advanceIfVisible(ImageView correctFlagView, Exercise2 res) {
        if (correctFlagView != null) {
            goToNextQuestion(res);
        }
    }

    private static void showCorrectFlag(ImageView errorFlagView) {
        if (errorFlagView != null) {
            errorFlagView.setVisibility(View.VISIBLE);
            errorFlagView.setImageResource(R.drawable.ic_judge_correct_side);
        }
    }

    private void advanceAfterFalseWrong(Exercise2 res) {
        goToNextQuestion(res);
    }

    private void ignoreQuestion(Exercise2 res) {

    }

    /**
     * Called by every answer handler after its delay. It starts the next exercise before moving
     * the pager, so the activity already has the new exercise while its index page shows.
     */
    private void goToNextQuestion(Exercise2 res) {
        if (res == null) return;
        // The same base-class call runs in onPause.
        loadIfReady();
        int index = exercises.indexOf(res);
        if (index + 1 < exercises.size()) {
            challengeActivity.startExercise(exercises.get(index + 1));
        }
        // Last exercise: stores duration minus the elapsed seconds and finishes, for example 60 -
        // 42 = 18. Unlike the timer's finish path, no one is added.
        if (index == exercises.size() - 1) {
            challengeActivity.getChallenge().data.duration = challengeActivity.getChallenge().data.duration - elapsedSeconds;
            challengeActivity.finishChallenge();
        } else {
            // Otherwise the pager moves one page on; from exercise page 2i+1 that is the next
            // exercise's index page. currentPage is set first so PageAdapter fills that position.
            if (scrollView.getCurrentItem() < pages.size() - 1) {
                currentPage = scrollView.getCurrentItem() + 1;
                scrollView.smoothScrollToPosition(scrollView.getCurrentItem() + 1);
            } else {
                challengeActivity.getChallenge().data.duration = challengeActivity.getChallenge().data.duration - elapsedSeconds;
                challengeActivity.finishChallenge();
            }
        }
    }

    private void showTextChoices(Exercise2 res) {
        ViewGroup view = inflateLayout(R.layout.exercise_answer_text_choice);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            // One answer per exercise: set on the first tap, after which further taps are ignored.
            private boolean answered;

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                onBindViewHolder((TextChoiceViewHolder) viewHolder, i);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
                onBindViewHolder((TextChoiceViewHolder) holder, position, payloads);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return createHolder(viewGroup, i);
            }

            @NonNull
            public TextChoiceViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.rv_item_exercise_answer_text_choice, null);
                return new TextChoiceViewHolder(ExerciseChallengeFragment.this, view);
            }

            public void onBindViewHolder(@NonNull TextChoiceViewHolder holder, int position) {
                ExerciseOption option = res.options.get(position);
                String text = option.content.replaceAll("\n", "<br>");
                holder.textView.setText(Html.fromHtml(text));
                holder.textLayout.setOnClickListener(v -> onChoiceClicked(res, option, holder, v));
            }

            private void onChoiceClicked(Exercise2 res, ExerciseOption option, @NonNull TextChoiceViewHolder holder,
                                         View v) {
                if (answered) {
                    return;
                }
                answered = true;
                res.user_answer = option.content;
                if (option.is_correct) {
                    res.answerCorrect = true;
                    playSound(goodJobSoundId);
                    holder.correctFlag.setVisibility(View.VISIBLE);
                    // Correct answer: shows the correct flag and advances after 500 ms.
                    holder.correctFlag.postDelayed(() -> proceed(res), 500);
                } else {
                    playSound(tryAgainSoundId);
                    holder.errorFlag.setVisibility(View.VISIBLE);
                    // Wrong answer: after 300 ms each correct option gets a payload update that
                    // shows its correct-flag image. The exercise then advances after 1 second.
                    holder.errorFlag.postDelayed(() -> highlightCorrectOptions(holder, res), 300);
                    holder.errorFlag.postDelayed(() -> proceedAfterDelay(res), 1000);
                }
            }

            private void proceed(Exercise2 res) {
                goToNextQuestion(res);
            }

            private void highlightCorrectOptions(@NonNull TextChoiceViewHolder holder, Exercise2 res) {
                if (holder.errorFlag != null) {
                    for (int i = 0; i < res.options.size(); i++) {
                        ExerciseOption option = res.options.get(i);
                        if (option.is_correct) {
                            notifyItemChanged(i, true);
                        }
                    }
                }
            }

            private void proceedAfterDelay(Exercise2 res) {
                goToNextQuestion(res);
            }

            public void onBindViewHolder(@NonNull TextChoiceViewHolder holder, int position, @NonNull List payloads) {
                // The default three-argument bind routes back to the full bind above. A non-empty
                // payload then adds the correct-flag image.
                super.onBindViewHolder(holder, position, payloads);
                if (!payloads.isEmpty()) {
                    holder.correctFlagImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getItemCount() {
                return res.options.size();
            }
        });
    }

    private void showImageChoices(Exercise2 res) {
        ViewGroup view = inflateLayout(R.layout.exercise_answer_image_options);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // More than 4 options use 3 columns, otherwise 2. Both layouts get 15 dp spacing.
        if (res.options.size() > 4) {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, Utils.dp2px(activity, 15), false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, Utils.dp2px(activity, 15), false));
        }
        recyclerView.setAdapter(new RecyclerView.Adapter() {

            private boolean answered;

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                onBindViewHolder((ImageChoiceViewHolder) viewHolder, i);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
                onBindViewHolder((ImageChoiceViewHolder) holder, position, payloads);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return createHolder(viewGroup, i);
            }

            @NonNull
            public ImageChoiceViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(
                        R.layout.rv_item_exercise_answer_word_challenge_choice, null);
                // With up to 4 options, the option image is given a width of 124 dp.
                if (res.options.size() <= 4) {
                    ImageView ivOption = view.findViewById(R.id.iv_option);
                    ViewGroup.LayoutParams layoutParams = ivOption.getLayoutParams();
                    layoutParams.width = Utils.dp2px(parent.getContext(), 124);

                }
                return new ImageChoiceViewHolder(view);
            }

            public void onBindViewHolder(@NonNull ImageChoiceViewHolder holder, int position) {
                ExerciseOption option = res.options.get(position);
                GlideUtil.loadImage(activity, option.content, holder.optionImage);
                // Each full bind hides the first flag. A payload rebind of a correct tile
                // therefore shows only flagImage2.
                holder.flagImage.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> onImageClicked(holder, res, option, v));
            }

            private void onImageClicked(@NonNull ImageChoiceViewHolder holder, Exercise2 res, ExerciseOption option, View v) {
                if (answered) {
                    return;
                }
                // The tapped tile shows the first flag, with the correct or error icon set below.
                holder.flagImage.setVisibility(View.VISIBLE);
                answered = true;
                res.user_answer = option.content;
                if (option.is_correct) {
                    res.answerCorrect = true;
                    playSound(goodJobSoundId);
                    holder.flagImage.setImageResource(R.drawable.ic_correct_img_flag_1);
                    holder.flagImage.postDelayed(() -> proceed(res), 500);
                } else {
                    playSound(tryAgainSoundId);
                    // Wrong answer: correct tiles get a payload rebind after 300 ms, showing the
                    // second correct icon. The exercise then advances after 1 second.
                    holder.flagImage.postDelayed(() -> highlightCorrectOptions(holder, res), 300);
                    holder.flagImage.setImageResource(R.drawable.ic_error_img_flag);
                    holder.flagImage.postDelayed(() -> proceedAfterDelay(res), 1000);
                }
            }

            private void proceed(Exercise2 res) {
                goToNextQuestion(res);
            }

            private void highlightCorrectOptions(@NonNull ImageChoiceViewHolder holder, Exercise2 res) {
                if (holder.flagImage != null) {
                    for (int i = 0; i < res.options.size(); i++) {
                        ExerciseOption option = res.options.get(i);
                        if (option.is_correct) {
                            notifyItemChanged(i, true);
                        }
                    }
                }
            }

            private void proceedAfterDelay(Exercise2 res) {
                goToNextQuestion(res);
            }

            public void onBindViewHolder(@NonNull ImageChoiceViewHolder holder, int position, @NonNull List payloads) {
                super.onBindViewHolder(holder, position, payloads);
                if (!payloads.isEmpty()) {
                    holder.flagImage2.setVisibility(View.VISIBLE);
                    holder.flagImage2.setImageResource(R.drawable.ic_correct_img_flag_2);
                }
            }

            @Override
            public int getItemCount() {
                return res.options == null ? 0 : res.options.size();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected ViewGroup inflateLayout(int layoutId) {
        // With attachToRoot true, inflate returns the root. Callers therefore get container
        // itself, and their findViewById calls search the whole exercise page built so far.
        return (ViewGroup) LayoutInflater.from(getContext()).inflate(layoutId, container, true);
    }

    /**
     * Must be set for onPageSelected to start the first exercise and update the progress bar.
     */
    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and frees the sound pool's loaded clips.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        loadIfReady();
    }

    /**
     * Serves empty full-size frames and fills only the frame at currentPage with its prebuilt page
     * view. Pages are never inflated here.
     */
    class PageAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @NonNull
        public PlaceholderViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return new PlaceholderViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // Other positions stay empty until currentPage points at them.
            if (position != currentPage) {
                return;
            }
            ViewGroup itemView = (ViewGroup) viewHolder.itemView;
            itemView.removeAllViews();
            // A view can have only one parent, so the prebuilt page is detached from any earlier
            // frame before being added.
            if (pages.get(position).getParent() != null) {
                ViewGroup parent = (ViewGroup) pages.get(position).getParent();
                parent.removeAllViews();
            }
            itemView.addView(pages.get(position));
            // Even positions are index pages. After 1.5 s they scroll to the exercise page that
            // follows, if the fragment is still visible.
            if (position % 2 == 0 && position < pages.size()) {
                new RxTimerUtil().timer(1500, new RxTimerUtil.IRxNext() {
                    @Override
                    public void onFinish() {
                        if (isVisible() &&
                                position + 1 <= pages.size() - 1) {
                            currentPage = position + 1;
                            scrollView.smoothScrollToPosition(position + 1);
                        }
                    }

                    @Override
                    public void onTick(Long number) {

                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Option image, a first flag for the tapped answer, and a second flag for correct options
     * revealed after a wrong pick.
     */
    class ImageChoiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView optionImage;
        public ImageView flagImage;
        public ImageView flagImage2;

        public ImageChoiceViewHolder(View itemView) {
            super(itemView);
            optionImage = itemView.findViewById(R.id.iv_option);
            flagImage = itemView.findViewById(R.id.iv_flag);
            flagImage2 = itemView.findViewById(R.id.iv_flag_2);
        }
    }


    /**
     * Has no methods; only whether one is set is checked.
     */
    interface ChallengeListener {
    }

    /**
     * Run by onPageSelected when the exercise's page is entered.
     */
    interface AnswerStartListener {
        void onStartAnswer();
    }
}
