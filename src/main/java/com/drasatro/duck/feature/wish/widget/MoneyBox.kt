/*
 * Runs a JBox2D world with gravity of 10 along y and draws its circular bodies as coin bitmaps.
 * setLines turns a polyline of design-space points into static edge bodies, and addBalls adds
 * dynamic circles 100 ms apart at the screen's horizontal center, 100 px down. onDraw advances the
 * world by one 1/60 s step, paints each ball and invalidates so the next frame steps again.
 * Positions convert between view pixels and body units through ratio, at 50 pixels per unit.
 * createBall fills balls and ballsMap together, and onDraw relies on this when it looks up each
 * ball's bitmap.
 */
package com.drasatro.duck.feature.wish.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.wish.MoneyBoxHelper
import com.drasatro.duck.util.screenWidth

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jbox2d.collision.shapes.CircleShape
import org.jbox2d.collision.shapes.EdgeShape
import org.jbox2d.common.Vec2
import org.jbox2d.dynamics.Body
import org.jbox2d.dynamics.BodyDef
import org.jbox2d.dynamics.BodyType
import org.jbox2d.dynamics.FixtureDef
import org.jbox2d.dynamics.World

class MoneyBox @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : View(context, attributeSet) {

    /**
     * 时间流逝
     */
    private val dt: Float = 1 / 60f

    /**
     * 更新速度的重复次数
     */
    private val velocityIterations = 5

    /**
     * 更新位置的重复次数
     */
    private val positionIterations = 20

    /**
     * Lines and balls share these material values; in Box2D a body's mass is its density times its
     * shape area.
     */
    private val density = 0.5f
    private val friction = 0.8f
    private val restitution = 0.5f

    /**
     * A 30 px ball radius becomes 0.6 body units.
     */
    private val ratio = 50f

    /**
     * 控制小球的移动
     */
    private var world = World(Vec2(0f, 10f)).apply {
        // This first step runs before any body exists.
        step(dt, velocityIterations, positionIterations)
    }

    private val balls: MutableList<Body> = arrayListOf()
    private val lines: MutableList<Body> = arrayListOf()

    /**
     * 小球与其图片的对应关系
     */
    private val ballsMap: MutableMap<Body, Bitmap> = mutableMapOf()

    /**
     * 小球的半径
     */
    var ballRadius: Float = 30f

    /**
     * 绘制小球的画笔
     */
    val ballPaint: Paint by lazy {
        Paint()
    }

    /**
     * 绘制的区域
     */
    var destRect: Rect = Rect()

    /**
     * onDraw overwrites right and bottom with each ball's bitmap size, so the whole bitmap is
     * always drawn.
     */
    var srcRect: Rect = Rect(0, 0, 132, 132)

    fun setLines(lines: List<Pair<Float, Float>>) {
        generateLines(lines).forEach {
            createLine(it)
        }
    }


    /**
     * Keys are ball types looked up in MoneyBoxHelper.coinMap, and values are how many balls of
     * that type to add. The cast throws ClassCastException when the view's context is not a
     * BaseActivity2.
     */
    fun addBalls(map: Map<Int, Int>) {
        (context as BaseActivity2).launch {
            map.forEach { (t, i) ->
                repeat(i) {
                    createBall(screenWidth / 2f, 100f, t).apply {
                        // The wait follows each ball, so an entry of 1 to 3 spawns three balls
                        // over about 300 ms.
                        delay(100)
                    }

                }
            }

        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The simulation moves one fixed step per drawn frame, so its pace follows the frame rate
        // rather than wall-clock time.
        world.step(dt, velocityIterations, positionIterations)
        balls.forEach {
            // The lookup is non-null because createBall puts every body into ballsMap before
            // adding it to balls.
            val bitmap = ballsMap[it]!!
            val (x, y) = getCoordinate(it)

            // destRect is a square with sides of 2 × ballRadius, centered on the body; a ball at
            // (540, 300) px with radius 30 fills (510,270)-(570,330).
            destRect.left = (x - ballRadius).toInt()
            destRect.top = (y - ballRadius).toInt()

            destRect.right = (x + ballRadius).toInt()
            destRect.bottom = (y + ballRadius).toInt()

            srcRect.right = bitmap.width
            srcRect.bottom = bitmap.height

            canvas.drawBitmap(
                bitmap,
                srcRect,
                destRect,
                null
            )
        }

        // Requesting another draw keeps the world stepping and redrawing frame after frame.
        invalidate()
    }

    /**
     * 创建一条线
     */
    fun createLine(edgeShape: EdgeShape) {
        val fixtureDef = FixtureDef()
        fixtureDef.shape = edgeShape
        fixtureDef.density = density
        fixtureDef.friction = friction
        fixtureDef.restitution = restitution
        val bodyDef = BodyDef()
        // Static bodies are not moved by gravity or impulses, so the edges stay fixed while balls
        // collide with them.
        bodyDef.type = BodyType.STATIC
        val edgeBody = world.createBody(bodyDef)
        lines.add(edgeBody)
        edgeBody.createFixture(fixtureDef)
    }

    /**
     * 创建一个小球
     */
    fun createBall(x: Float, y: Float, ballType: Int) {
        val fixtureDef = FixtureDef()
        val shape = CircleShape()
        shape.radius = toBody(ballRadius)
        fixtureDef.shape = shape
        fixtureDef.density = density
        fixtureDef.friction = friction
        fixtureDef.restitution = restitution

        val bodyDef = BodyDef()
        bodyDef.type = BodyType.DYNAMIC
        bodyDef.position.set(toBody(x), toBody(y))
        val ballBody = world.createBody(bodyDef)
        // The !! throws when ballType has no entry in coinMap. The shape takes ballRadius at
        // creation time, so changing ballRadius later resizes the drawing but not the existing
        // physics shapes.
        ballsMap[ballBody] = MoneyBoxHelper.coinMap[ballType]!!
        balls.add(ballBody)
        ballBody.createFixture(fixtureDef)

        //小球刚生成时给予一个随机的初始速度
        ballBody.linearVelocity = Vec2(Math.random().toFloat(), Math.random().toFloat())
    }

    /**
     * view单位转换为body单位
     */
    fun toBody(value: Float): Float {
        return value / ratio
    }

    /**
     * body单位转换为view单位
     */
    fun toView(value: Float): Float {
        return value * ratio
    }

    /**
     * 获取当前角度
     */
    fun getAngleF(body: Body): Float {
        // Kotlin's % keeps the sign, so an angle of -π/2 gives -90 rather than 270.
        return ((body.angle / Math.PI * 180) % 360).toFloat()
    }

    /**
     * 获取当前位置坐标
     */
    fun getCoordinate(body: Body): FloatArray {
        return floatArrayOf(
            toView(body.position.x), toView(body.position.y)
        )
    }

    /**
     * Each point after the first is joined to the one before it, so n points give n-1 edges, and
     * fewer than two give none. With screenWidth 2164, the scale is 2 and (100,50) becomes
     * (200,100) px, or (4,2) body units. The local ratio shadows the field, while toBody still
     * divides by the field's 50.
     */
    fun generateLines(points: List<Pair<Float, Float>>): List<EdgeShape> {
        // 按 1082 宽的设计稿缩放到屏幕宽度
        val ratio = screenWidth / 1082f
        var preOffset: Pair<Float, Float>? = null
        val lineShapes = mutableListOf<EdgeShape>()
        points.forEach {
            if (preOffset != null) {
                val shape = EdgeShape()
                shape.set(
                    Vec2(toBody(it.first * ratio), toBody(it.second * ratio)),
                    Vec2(toBody(preOffset!!.first * ratio), toBody(preOffset!!.second * ratio))
                )
                lineShapes += shape
            }
            preOffset = it
        }
        return lineShapes
    }

    /**
     * 给所有小球施加冲量
     */
    fun applyLinearImpulse(x: Float, y: Float) {
        // The impulse is in body units. A 30 px ball has an area of about π × 0.6² ≈ 1.13 and a
        // mass of about 0.57 at density 0.5, so an impulse of (0,-1) changes its velocity by about
        // -1.77 units/s, roughly 88 px/s upward.
        balls.forEach {
            // A circle's centre of mass is its body position, so the impulse adds no spin.
            // This two-argument form wakes a sleeping ball itself.
            it.applyLinearImpulse(Vec2(x, y), it.position)
        }
    }


    companion object {
        const val TAG = "MoneyBox"
    }
}
