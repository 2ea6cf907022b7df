/*
 * Shows one game detail page and plays its PAG animations in two stages. In onViewCreated the game
 * id argument selects the title, body text, poster and PAG paths from an activity-scoped view
 * model, and the touch circles, replay button and prompt are laid out from design-pixel integer
 * resources. When the view model's selected page index equals this page, the first file plays;
 * when it ends, the page shows either the prompt and touch circles (if a second file exists) or
 * the replay controls, and playSecondPag later swaps in the second file. The flags
 * secondPlayStarted, promptReady and the two press flags drive updateViewVisibility, which must be
 * called again after any of them changes. Selecting another page tears the animation down and
 * shows the poster again.
 */
package com.coloros.gamesettings.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.coloros.gamesettings.R
import com.coloros.gamesettings.animation.PAGAnimation
import com.coloros.gamesettings.animation.PAGLayoutMode
import com.coloros.gamesettings.viewmodel.GameDetailViewModel
import com.coloros.gamesettings.widget.GameDetailPromptTextView
import app.gamesettings.util.DesignPxConverter

class GameDetailFragment : Fragment() {

    /**
     * Assigned in onViewCreated and read by updateViewVisibility, so calling that method before
     * the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var gameDetailViewModel: GameDetailViewModel

    /**
     * Public press flags that feed allowInteraction in updateViewVisibility; they are reset to
     * false when the page is left and whenever a new animation is built.
     */
    var leftCirclePressed = false
    var rightCirclePressed = false
    /**
     * Set only by playSecondPag and cleared only when a new animation is built; while true, the
     * prompt and circles stay hidden and the first-stage end handler does nothing.
     */
    private var secondPlayStarted = false
    /**
     * Becomes true only after the first file ends and a second file exists; playSecondPag returns
     * early until then.
     */
    private var promptReady = false


    private var pageIndex = 0
    private var gameId = 4002000
    /**
     * Stays empty when the view model gives no path, and then no animation is ever built for this
     * page.
     */
    private var firstPagPath = ""
    /**
     * A null or empty value makes the page single-stage, so it ends with the replay controls
     * instead of the prompt.
     */
    private var secondPagPath: String? = null
    /**
     * Null means nothing is playing for the current selection; the observer builds a new animation
     * only while this is null.
     */
    var pagAnimation: PAGAnimation? = null
    private var pagContainer: ViewGroup? = null

    private var pagPoster: ImageView? = null

    private var touchCircleLeft: View? = null
    private var touchCircleRight: View? = null
    var replayButton: ImageButton? = null
    var replayLabel: TextView? = null
    private var promptTouchContainer: View? = null
    private var promptTouchText: GameDetailPromptTextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_game_detail_page, container, false)
    }

    override fun onDestroyView() {
        // Released and nulled so that a later onViewCreated on a new view builds a fresh animation
        // against the new container.
        pagAnimation?.cleanup()
        pagAnimation = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity lets every page hosted by that activity share one view model,
        // and with it one selectedPageIndex.
        gameDetailViewModel = ViewModelProvider(requireActivity()).get(GameDetailViewModel::class.java)

        // Missing arguments fall back to page 0 and the same default id as the field.
        pageIndex = arguments?.getInt("pageIndex", 0) ?: 0
        gameId = arguments?.getInt("gameId", 4002000) ?: 4002000
        val viewModel = gameDetailViewModel
        val detailData = viewModel.gameDetailData(gameId)
        firstPagPath = detailData.pagPath
        secondPagPath = detailData.extraPagPath

        view.findViewById<TextView>(R.id.game_detail_title)?.setText(detailData.titleRes)
        view.findViewById<TextView>(R.id.game_detail_content)?.setText(detailData.contentRes)
        val posterView = view.findViewById<ImageView>(R.id.pag_poster)!!
        // An imageResId of 0 means there is no poster resource, so any old drawable is cleared
        // rather than left showing.
        if (detailData.imageResId != 0) {
            posterView.setImageResource(detailData.imageResId)
        } else {
            posterView.setImageDrawable(null)
        }
        // The poster stays visible until the animation start callback hides it, which covers the
        // container while the file loads.
        posterView.visibility = View.VISIBLE

        pagContainer = view.findViewById(R.id.pag_container)
        pagPoster = view.findViewById(R.id.pag_poster)
        touchCircleLeft = view.findViewById(R.id.touch_circle_left)
        touchCircleRight = view.findViewById(R.id.touch_circle_right)
        replayButton = view.findViewById(R.id.btn_replay)
        replayLabel = view.findViewById(R.id.btn_replay_label)

        promptTouchContainer = view.findViewById(R.id.prompt_touch_container)
        promptTouchText = view.findViewById(R.id.prompt_touch_text)

        val resources = view.resources

        // Design-pixel integers are converted once; both circles share one size and bottom margin,
        // with mirrored side paddings.
        val touchCircleSize = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.touch_size_design_px))
        val leftPadding = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.touch_left_padding_design_px))
        val rightPadding = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.touch_right_padding_design_px))
        val bottomPadding = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.touch_bottom_padding_design_px))

        touchCircleLeft?.let { leftTouch ->
            val layoutParams = FrameLayout.LayoutParams(touchCircleSize, touchCircleSize)
            layoutParams.gravity = Gravity.START or Gravity.BOTTOM
            layoutParams.leftMargin = leftPadding
            layoutParams.bottomMargin = bottomPadding
            leftTouch.layoutParams = layoutParams
        }

        touchCircleRight?.let { rightTouch ->
            val layoutParams = FrameLayout.LayoutParams(touchCircleSize, touchCircleSize)
            layoutParams.gravity = Gravity.END or Gravity.BOTTOM
            layoutParams.rightMargin = rightPadding
            layoutParams.bottomMargin = bottomPadding
            rightTouch.layoutParams = layoutParams
        }

        val replayMargin = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.replay_button_margin_design_px))
        val replayButtonSize = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.replay_button_size_design_px))
        val replayButtonPadding = DesignPxConverter.toPx(resources, resources.getInteger(R.integer.replay_button_padding_design_px))

        replayButton?.let { replayBtn ->
            val layoutParams = FrameLayout.LayoutParams(replayButtonSize, replayButtonSize)
            layoutParams.gravity = Gravity.END or Gravity.BOTTOM
            layoutParams.rightMargin = replayMargin
            layoutParams.bottomMargin = replayMargin
            replayBtn.layoutParams = layoutParams
            // The copy constructor gives the label its own params, placed the same as the button,
            // so a later change to one does not move the other.
            replayLabel?.layoutParams = FrameLayout.LayoutParams(layoutParams)
        }
        replayButton?.setPadding(replayButtonPadding, replayButtonPadding, replayButtonPadding, replayButtonPadding)

        val promptResources = view.resources
        // These lookups use !!, so a layout missing any of these views fails here rather than
        // being skipped like the ?. calls above.
        val promptContainer = view.findViewById<View>(R.id.prompt_touch_container)!!
        val promptBg = view.findViewById<ImageView>(R.id.prompt_touch_bg)!!
        val promptTextView = view.findViewById<GameDetailPromptTextView>(R.id.prompt_touch_text)!!

        val promptMarginBottom = DesignPxConverter.toPx(promptResources, promptResources.getInteger(R.integer.prompt_bottom_margin_design_px))
        val promptBgWidth = DesignPxConverter.toPx(promptResources, promptResources.getInteger(R.integer.prompt_bg_width_design_px))

        // The cast requires the container's parent to be a FrameLayout; any other parent throws
        // ClassCastException.
        val containerLayoutParams = promptContainer.layoutParams as FrameLayout.LayoutParams
        containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        containerLayoutParams.bottomMargin = promptMarginBottom
        promptContainer.layoutParams = containerLayoutParams

        val bgLayoutParams = FrameLayout.LayoutParams(
            promptBgWidth,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        bgLayoutParams.gravity = Gravity.CENTER
        promptBg.layoutParams = bgLayoutParams

        val promptTextSize = DesignPxConverter.toPx(
            promptTextView.resources,
            promptTextView.resources.getInteger(R.integer.prompt_text_size_design_px)
        )
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled again.
        promptTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, promptTextSize.toFloat())

        // Keeps the prompt and circles hidden until the first file has finished.
        promptReady = false

        touchCircleLeft?.setOnTouchListener(GameDetailTouchListener(this))
        touchCircleRight?.setOnTouchListener(DelegatingTouchListener(0, this))
        replayButton?.setOnClickListener(DialogClickListener(this, 0))

        // Tied to viewLifecycleOwner, so the observer is removed together with the view.
        viewModel.selectedPageIndex.observe(
            viewLifecycleOwner,
            GameDetailChangeObserver { selectedIndex ->
                if (selectedIndex != pageIndex) {
                    // Leaving the page tears down playback and resets the press flags, so coming
                    // back builds a fresh animation from the first file.
                    pagAnimation?.cleanup()
                    pagAnimation = null
                    leftCirclePressed = false
                    rightCirclePressed = false
                    promptTouchContainer?.visibility = View.GONE
                    replayButton?.visibility = View.GONE
                    replayLabel?.visibility = View.GONE
                    touchCircleLeft?.visibility = View.GONE
                    touchCircleRight?.visibility = View.GONE
                    // 显示 poster，隐藏 PAG
                    pagPoster?.visibility = View.VISIBLE
                    return@GameDetailChangeObserver
                }
                // Because of the null check, the same index arriving twice (2, then 2 on page 2)
                // does not restart playback.
                if (firstPagPath.isNotEmpty() && pagAnimation == null) {
                    // Bails out when the fragment is detached and has no context, or when the
                    // container was not found.
                    val ctx = context ?: return@GameDetailChangeObserver
                    val container = pagContainer ?: return@GameDetailChangeObserver
                    if (firstPagPath.isEmpty()) return@GameDetailChangeObserver
                    // Every flag and overlay goes back to its initial state so a rebuilt animation
                    // starts the two-stage flow cleanly.
                    promptReady = false
                    secondPlayStarted = false
                    leftCirclePressed = false
                    rightCirclePressed = false
                    promptTouchContainer?.visibility = View.GONE
                    replayButton?.visibility = View.GONE
                    replayLabel?.visibility = View.GONE
                    touchCircleLeft?.visibility = View.GONE
                    touchCircleRight?.visibility = View.GONE
                    pagPoster?.visibility = View.VISIBLE
                    val anim = PAGAnimation()
                    anim.layoutMode = PAGLayoutMode.FILL_ALL_ORIENTATION
                    // When a second file exists, the first file's end makes promptReady true and
                    // lets updateViewVisibility show the prompt and circles; otherwise the replay
                    // controls appear.
                    anim.onAnimationEndCallback = {
                        if (!secondPlayStarted) {
                            val secondPath = secondPagPath
                            if (!secondPath.isNullOrEmpty()) {
                                promptReady = true
                                updateViewVisibility()
                            } else {
                                replayButton?.visibility = View.VISIBLE
                                replayLabel?.visibility = View.VISIBLE
                            }
                        }
                    }
                    anim.prepare(ctx, firstPagPath)
                    // Set after prepare, which resets both.
                    anim.repeatCount = 1
                    // The poster is hidden only once frames start, so no blank gap shows while the
                    // file loads.
                    anim.onAnimationStartCallback = {
                        pagPoster?.visibility = View.GONE
                    }
                    anim.start(container)
                    pagAnimation = anim
                }
            }
        )

        // Initial pass: promptReady is false and no circle is pressed, so the prompt and both
        // circles come out GONE.
        updateViewVisibility()
    }

    /**
     * Recomputes the prompt and touch-circle visibility from the four flags. Example: with a
     * second file, promptReady true, left pressed and not started, allowInteraction is true, so
     * the prompt shows the interaction message and both circles are visible. After playSecondPag
     * sets secondPlayStarted, everything here resolves to GONE.
     */
    fun updateViewVisibility() {
        val secondPagAvailable = !secondPagPath.isNullOrEmpty()
        // Interaction counts while a touch circle is held and before the second file starts.
        val allowInteraction = (leftCirclePressed || rightCirclePressed) && !secondPlayStarted
        // The prompt needs a second file that has not started, plus either the first file ending
        // or a held circle.
        val shouldEnablePrompt = secondPagAvailable && !secondPlayStarted && (promptReady || allowInteraction)
        val promptVisibility = if (shouldEnablePrompt) View.VISIBLE else View.GONE

        promptTouchContainer?.visibility = promptVisibility
        if (promptVisibility == View.VISIBLE) {
            // The message depends on allowInteraction, so the same container can show different
            // text before and while a circle is held.
            promptTouchText?.setText(gameDetailViewModel.promptTouchMessageResId(gameId, allowInteraction))
        }

        // The circles need promptReady; a held circle alone can show the prompt but not the
        // circles.
        val shouldShowCircles = secondPagAvailable && promptReady && !secondPlayStarted
        touchCircleLeft?.visibility = if (shouldShowCircles) View.VISIBLE else View.GONE
        touchCircleRight?.visibility = if (shouldShowCircles) View.VISIBLE else View.GONE
    }

    /**
     * Runs at most once per built animation: it needs promptReady and a non-empty second path, and
     * the flag set below makes any repeat call return at the first check.
     */
    fun playSecondPag() {
        if (secondPlayStarted || !promptReady) {
            return
        }
        val nextPath = secondPagPath?.takeIf { it.isNotEmpty() } ?: return
        val ctx = context ?: return

        // The flag is set before the reload so the overlays hide at once and a second call during
        // loading is ignored.
        secondPlayStarted = true
        updateViewVisibility()

        // Swap the running animation to the second PAG file and play it once loaded
        pagAnimation?.onAnimationEndCallback = null
        pagAnimation?.resetPagFile(ctx, nextPath) {
            // The field is read again inside the completion, so if the page was left during
            // loading (field now null) nothing replays.
            pagAnimation?.replay()
        }
    }

    companion object {

        const val ZERO_INDEX = 0

        /**
         * The keys match the ones read in onViewCreated; a fragment created without this method
         * falls back to page 0 and the default id.
         */
        fun newInstance(pageIndex: Int, gameId: Int): GameDetailFragment =
            GameDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("pageIndex", pageIndex)
                    putInt("gameId", gameId)
                }
            }
    }
}
