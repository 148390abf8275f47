/*
 * Runs a five-question multiple-choice quiz in one reused panel, then opens the next screen with a
 * value worked out from the answers. Picking an option calls next(), which pushes the option onto
 * answerIdList, advances select and, for the first two options, increases answerCount. While
 * questions remain, next() fades the panel out. The fade-out's start disables the four options,
 * its end calls initQuestion() to draw the question at select and fade back in, and the fade-in's
 * end enables the options again. previousQuestion() pops the last answer and replays the same
 * fade, and the skip button leaves the quiz for the main screen.
 */
package com.telratec.m.fragment;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratec.basic.BasicFragment;
import com.telratec.m.R;
import com.telratec.m.activity.ContentActivity;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.model.ModeSNSQuestion;
import com.telratec.m.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentSNSQuestion extends BasicFragment implements View.OnClickListener {
    /**
     * Holds the questions in display order; onLoadData() fills it, and select indexes into it, so
     * its size sets the quiz length.
     */
    private List<ModeSNSQuestion> mModeSNSQuestionList = new ArrayList<>();
    private View toast;
    /**
     * Number of recorded answers that were option A or B; next() and previousQuestion() keep it in
     * step with the entries in answerIdList.
     */
    private int answerCount = 0;
    /**
     * Index of the question on screen; each next() adds one answer and one step and each
     * previousQuestion() removes both, so it equals answerIdList.size().
     */
    private int select = 0;
    private View previous;
    private TextView question;
    private TextView answer_text_a;
    private TextView answer_text_b;
    private TextView answer_text_c;
    private TextView answer_text_d;
    private ImageView answer_image_a;
    private ImageView answer_image_b;
    private ImageView answer_image_c;
    private ImageView answer_image_d;
    private View answer_a;
    private View answer_b;
    private View answer_c;
    private View answer_d;
    private View question_ll;
    private TextView question_select;
    /**
     * Fades the panel out over 300 ms; its listener turns option clicks off at the start and draws
     * the question at select at the end.
     */
    Animation mHideAnimation = new AlphaAnimation(1.0F, 0.0F);
    /**
     * Fades the panel back in over 300 ms; options are enabled again only when it ends, so a click
     * cannot land while the new question is still appearing.
     */
    Animation mShowAnimation = new AlphaAnimation(0.0F, 1.0F);
    /**
     * Stack of chosen options, 1 to 4, one per answered question, so previousQuestion() knows
     * whether the undone answer counted toward answerCount.
     */
    private List<Integer> answerIdList = new ArrayList<>();


    @Override
    protected void initView() {
        // initQuestion() at the end of this method reads the list at select, so the questions have
        // to be loaded first.
        onLoadData();
        parentView.findViewById(R.id.skip).setOnClickListener(this);
        // The animation listeners must be attached before initQuestion() starts the first fade-in,
        // because the options are enabled by that animation's end.
        initAnimation();
        question_ll = parentView.findViewById(R.id.question_ll);
        toast = parentView.findViewById(R.id.toast);
        previous = parentView.findViewById(R.id.previous);
        previous.setOnClickListener(this);
        answer_a = parentView.findViewById(R.id.answer_a);
        answer_b = parentView.findViewById(R.id.answer_b);
        answer_c = parentView.findViewById(R.id.answer_c);
        answer_d = parentView.findViewById(R.id.answer_d);
        question_select = (TextView) parentView.findViewById(R.id.question_select);
        question = (TextView) parentView.findViewById(R.id.question);
        answer_text_a = (TextView) parentView.findViewById(R.id.answer_text_a);
        answer_text_b = (TextView) parentView.findViewById(R.id.answer_text_b);
        answer_text_c = (TextView) parentView.findViewById(R.id.answer_text_c);
        answer_text_d = (TextView) parentView.findViewById(R.id.answer_text_d);
        answer_image_a = (ImageView) parentView.findViewById(R.id.answer_icon_a);
        answer_image_b = (ImageView) parentView.findViewById(R.id.answer_icon_b);
        answer_image_c = (ImageView) parentView.findViewById(R.id.answer_icon_c);
        answer_image_d = (ImageView) parentView.findViewById(R.id.answer_icon_d);
        answer_a.setOnClickListener(this);
        answer_b.setOnClickListener(this);
        answer_c.setOnClickListener(this);
        answer_d.setOnClickListener(this);
        initQuestion();
    }

    private void initAnimation() {
        mHideAnimation.setDuration(300);
        // fillAfter keeps the panel transparent after the fade-out until the fade-in replaces it,
        // so the old question does not reappear before initQuestion() redraws.
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                // Disabling at the start blocks a second answer while the panel changes; a fast
                // double tap would otherwise call next() twice.
                initState(false);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // select has already been moved by next() or previousQuestion(), so this draws the
                // new current question.
                initQuestion();
            }
        });
        mShowAnimation.setDuration(300);
        mShowAnimation.setFillAfter(true);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                initState(true);
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sns_question;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Skip bypasses the quiz: it stores a fixed sns_tag value, starts MainActivity and
                // finishes the host activity.
                FileUtils.writeSetting("sns_tag", "剑世|剑网3");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.answer_a:
                // Options A to D are passed as 1 to 4; next() treats 1 and 2 as the same kind of
                // answer.
                next(1);
                break;
            case R.id.answer_b:
                next(2);
                break;
            case R.id.answer_c:
                next(3);
                break;
            case R.id.answer_d:
                next(4);
                break;
            case R.id.previous:
                previousQuestion();
                break;
        }
    }

    private void next(int animationId) {
        answerIdList.add(animationId);
        select++;
        if (animationId < 3) {
            answerCount++;
        }
        // After the fifth answer select is 5, equal to the list size, so the quiz ends instead of
        // fading to a sixth question.
        if (select < mModeSNSQuestionList.size()) {
            question_ll.startAnimation(mHideAnimation);
        } else {
            int value2;
            // More than two A/B answers picks 1, otherwise 2; for example A, B, C, A, D gives
            // answerCount 3 and value 1, while A, C, D, D, B gives 2 and value 2. The value goes
            // with FragmentUserAttribute to ContentActivity.LauncherAndKillPreviou.
            if (answerCount > 2)
                value2 = 1;
            else
                value2 = 2;
            ContentActivity.LauncherAndKillPreviou(getActivity(), FragmentUserAttribute.class, value2);
        }
    }

    private void previousQuestion() {
        // Undoes the most recent next(): it pops that answer and reverses its effect on select and
        // answerCount. The previous button is only hidden once the hide animation ends, so the
        // list can already be empty here.
        if (answerIdList.isEmpty()) {
            return;
        }
        int animationId = answerIdList.remove(answerIdList.size() - 1);
        select--;
        if (animationId < 3) {
            answerCount--;
        }
        // select is at least 0 here because it equalled answerIdList.size() before the pop; the
        // fade-out's end then calls initQuestion() to show the earlier question.
        if (select < mModeSNSQuestionList.size() && select >= 0) {
            question_ll.startAnimation(mHideAnimation);
        }
    }

    private void initQuestion() {
        // The toast hint shows only on the first question, and the previous button is hidden there
        // because there is no answer to undo.
        if (select == 0)
            toast.setVisibility(View.VISIBLE);
        else
            toast.setVisibility(View.INVISIBLE);
        if (select == 0)
            previous.setVisibility(View.INVISIBLE);
        else
            previous.setVisibility(View.VISIBLE);
        ModeSNSQuestion questionMode = mModeSNSQuestionList.get(select);
        // The progress label is one-based: select 2 of five questions shows 3/5.
        question_select.setText((select + 1) + "/" + mModeSNSQuestionList.size());
        question.setText(questionMode.question);
        answer_text_a.setText(questionMode.answer_text_a);
        answer_text_b.setText(questionMode.answer_text_b);
        answer_text_c.setText(questionMode.answer_text_c);
        answer_text_d.setText(questionMode.answer_text_d);
        answer_image_a.setImageResource(questionMode.answer_image_a);
        answer_image_b.setImageResource(questionMode.answer_image_b);
        answer_image_c.setImageResource(questionMode.answer_image_c);
        answer_image_d.setImageResource(questionMode.answer_image_d);
        // The fade-in's end enables the options, which the fade-out's start had disabled.
        question_ll.startAnimation(mShowAnimation);
    }

    /**
     * Only the four options are switched; the previous and skip buttons stay clickable during the
     * fades.
     */
    private void initState(boolean enabled) {
        answer_a.setEnabled(enabled);
        answer_b.setEnabled(enabled);
        answer_c.setEnabled(enabled);
        answer_d.setEnabled(enabled);
    }

    @Override
    protected void onLoadData() {
        ModeSNSQuestion question1 = new ModeSNSQuestion();
        question1.question = "66666是什么意思啊？";
        question1.answer_text_a = "6万6千6百6十6";
        question1.answer_text_b = "六六大顺";
        question1.answer_text_c = "一群糙汉秀肌肉";
        question1.answer_text_d = "好厉害啊粟够以";
        question1.answer_image_a = R.drawable.xsj_1_a;
        question1.answer_image_b = R.drawable.xsj_1_b;
        question1.answer_image_c = R.drawable.xsj_1_c;
        question1.answer_image_d = R.drawable.xsj_1_d;
        ModeSNSQuestion question2 = new ModeSNSQuestion();
        question2.question = "以下生物简直是我的双胞胎啊~";
        question2.answer_text_a = "宅 ";
        question2.answer_text_b = "天然呆萌萌哒";
        question2.answer_text_c = "基腐恶趣味";
        question2.answer_text_d = "萌即是正义";
        question2.answer_image_a = R.drawable.xsj_2_a;
        question2.answer_image_b = R.drawable.xsj_2_b;
        question2.answer_image_c = R.drawable.xsj_2_c;
        question2.answer_image_d = R.drawable.xsj_2_d;
        ModeSNSQuestion question3 = new ModeSNSQuestion();
        question3.question = "如果可以变身，你希望成为";
        question3.answer_text_a = "钢铁侠/美队";
        question3.answer_text_b = "路飞";
        question3.answer_text_c = "三笠/利威尔";
        question3.answer_text_d = "鲁路修/夜神月";
        question3.answer_image_a = R.drawable.xsj_3_a;
        question3.answer_image_b = R.drawable.xsj_3_b;
        question3.answer_image_c = R.drawable.xsj_3_c;
        question3.answer_image_d = R.drawable.xsj_3_d;
        ModeSNSQuestion question4 = new ModeSNSQuestion();
        question4.question = "世界末日来了，最想带上方舟的是";
        question4.answer_text_a = "iPad";
        question4.answer_text_b = "养了多年的喵星人";
        question4.answer_text_c = "珍藏的漫画书";
        question4.answer_text_d = "收藏的绝版手办";
        question4.answer_image_a = R.drawable.xsj_4_a;
        question4.answer_image_b = R.drawable.xsj_4_b;
        question4.answer_image_c = R.drawable.xsj_4_c;
        question4.answer_image_d = R.drawable.xsj_4_d;
        ModeSNSQuestion question5 = new ModeSNSQuestion();
        question5.question = "你觉得以下最燃的一句是";
        question5.answer_text_a = "我要代表月亮，消灭你们！";
        question5.answer_text_b = "我就是高达！";
        question5.answer_text_c = "ALL HAIL BRITANNIA!";
        question5.answer_text_d = "我是神，是超越常理的存在";
        question5.answer_image_a = R.drawable.xsj_5_a;
        question5.answer_image_b = R.drawable.xsj_5_b;
        question5.answer_image_c = R.drawable.xsj_5_c;
        question5.answer_image_d = R.drawable.xsj_5_d;
        // Adding appends, so each call adds another five entries; initView() calls this once.
        mModeSNSQuestionList.add(question1);
        mModeSNSQuestionList.add(question2);
        mModeSNSQuestionList.add(question3);
        mModeSNSQuestionList.add(question4);
        mModeSNSQuestionList.add(question5);
    }
}
