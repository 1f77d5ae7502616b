package com.dianping.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v13.view.DragStartHelper;
import android.text.TextUtils;
import android.view.View;

import com.dianping.horaitv.R;

import java.lang.reflect.Method;
import java.util.Date;

public class DragShareUtils {

    /**
     * This is the extras key in the clip description that holds a "Drag Started at" timestamp
     * string.
     */
    public static final String EXTRA_TEXT_INFO = "TEXT_INFO";

    /**
     * The text is asked for when each drag starts, not at setup, so it reflects the current state.
     */
    public interface DragShareListener {
        /**
         * 获取文本分享数据
         */
        String getShareText();
    }

    /**
     * This is the card data for the rich drag variant. There thumbData must be non-null, because
     * its size is read without a check.
     */
    public static class DragData {
        public String title;
        public String description;
        public String linkUrl;
        public Bitmap thumbData;
    }

    /**
     * @param view             启动拖动View
     */
    public static void setUpDraggableText(View view, final DragShareListener dragShareListener) {
        // startDragAndDrop and the global drag flags need API 24 (N). On older releases no
        // listener is attached at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        // we use a OnDragStartListener to get notified when a drag starts.
        DragStartHelper.OnDragStartListener onDragStartListener = new DragStartHelper.OnDragStartListener() {
            @Override
            public boolean onDragStart(View v, final DragStartHelper helper) {
                final Date now = new Date();

                // Create a drag shadow builder. Here we want to use a custom drag
                // shadow so that we want ot ensure that the shadow is drawn relative to
                // the touch, so we override onProvideShadowMetrics(). Otherwise if
                // we use the default drag shadow, it will be drawn relative to the
                // View's center which will be quite jarring when the user *doesn't*
                // touch the center of the view.
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v) {
                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                        // Make it draggable!
                        helper.getTouchPosition(outShadowTouchPoint);
                    }

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        Point point = new Point(0, 0);
                        helper.getTouchPosition(point);
                        canvas.save();
                        // The shadow is shrunk to 70% around the touch point, so the touched spot
                        // stays under the finger.
                        canvas.scale(0.7f, 0.7f, point.x, point.y);
                        super.onDrawShadow(canvas);
                        canvas.restore();
                    }
                };
                // Now we create the ClipData using some simple text and a nicely
                // formatted timestamp
                ClipDescription description = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                PersistableBundle extras = new PersistableBundle(1);
                extras.putString(EXTRA_TEXT_INFO, "Drag Started at " + now);
                description.setExtras(extras);
                //组装数据
                String shareText = dragShareListener.getShareText();
                // A null or empty share text cancels the drag by returning false from onDragStart.
                if(TextUtils.isEmpty(shareText)){
                    return false;
                }
                ClipData clipData = new ClipData(description, new ClipData.Item(shareText));

                // Finally we call View.startDragAndDrop()
                // Newer versions of Android have a new startDragAndDrop() API which
                // we should be prefer to use where possible.
                try {
                    // DRAG_FLAG_GLOBAL lets the drop land in other apps. DRAG_FLAG_GLOBAL_URI_READ
                    // grants read access to content URIs in the clip.
                    return v.startDragAndDrop(
                            clipData,
                            shadowBuilder,
                            null,
                            View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ
                    );
                } catch (Exception e) {
                    // Any exception from starting the drag is reported as a drag that did not
                    // begin.
                    return false;
                }

            }
        };
        // We create a new DragStartHelper, supplying both the view to setup a
        // touch listener to, and the previously create OnDragStartListener
        final DragStartHelper dragStartHelper = new DragStartHelper(view, onDragStartListener);
        // Finally we call attach() to let the helper attach the touch listeners
        dragStartHelper.attach();
    }

    /**
     * This works like the single-view variant, but touches on view start the drag while the shadow
     * is drawn from show.
     */
    public static void setUpDraggableText(View view,final View show,final DragShareListener dragShareListener){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        // we use a OnDragStartListener to get notified when a drag starts.
        DragStartHelper.OnDragStartListener onDragStartListener = new DragStartHelper.OnDragStartListener() {
            @Override
            public boolean onDragStart(View v, final DragStartHelper helper) {
                final Date now = new Date();

                // Create a drag shadow builder. Here we want to use a custom drag
                // shadow so that we want ot ensure that the shadow is drawn relative to
                // the touch, so we override onProvideShadowMetrics(). Otherwise if
                // we use the default drag shadow, it will be drawn relative to the
                // View's center which will be quite jarring when the user *doesn't*
                // touch the center of the view.
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(show) {
                    @Override
                    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                        super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                        int[] startPosition = new int[2];
                        view.getLocationInWindow(startPosition);
                        int[] endPosition = new int[2];
                        show.getLocationInWindow(endPosition);

                        // Make it draggable!
                        helper.getTouchPosition(outShadowTouchPoint);

                        // The helper's touch point is shifted by the window offset from view to
                        // show, so the grab point lines up on the shadow drawn from show. With
                        // view at (50,300), show at (0,200) and a touch at (10,10), the result is
                        // (60,110).
                        outShadowTouchPoint.x += startPosition[0] - endPosition[0];
                        outShadowTouchPoint.y += startPosition[1] - endPosition[1];
                    }

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        Point point = new Point(0, 0);
                        helper.getTouchPosition(point);
                        int[] startPosition = new int[2];
                        view.getLocationInWindow(startPosition);
                        int[] endPosition = new int[2];
                        show.getLocationInWindow(endPosition);
                        point.offset(startPosition[0] - endPosition[0], startPosition[1] - endPosition[1]);
                        canvas.save();
                        canvas.scale(0.7f, 0.7f, point.x, point.y);
                        super.onDrawShadow(canvas);
                        canvas.restore();
                    }
                };
                // Now we create the ClipData using some simple text and a nicely
                // formatted timestamp
                ClipDescription description = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                PersistableBundle extras = new PersistableBundle(1);
                extras.putString(EXTRA_TEXT_INFO, "Drag Started at " + now);
                description.setExtras(extras);
                //组装数据
                String shareText = dragShareListener.getShareText();
                if(TextUtils.isEmpty(shareText)){
                    return false;
                }
                ClipData clipData = new ClipData(description, new ClipData.Item(shareText));

                // Finally we call View.startDragAndDrop()
                // Newer versions of Android have a new startDragAndDrop() API which
                // we should be prefer to use where possible.
                try {
                    return v.startDragAndDrop(
                            clipData,
                            shadowBuilder,
                            null,
                            View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ
                    );
                } catch (Exception e) {
                    return false;
                }

            }
        };
        // We create a new DragStartHelper, supplying both the view to setup a
        // touch listener to, and the previously create OnDragStartListener
        final DragStartHelper dragStartHelper = new DragStartHelper(view, onDragStartListener);
        // Finally we call attach() to let the helper attach the touch listeners
        dragStartHelper.attach();



    }


    /**
     * True only for the matching manufacturer on Android 10 or later, with either platform major
     * version 3 or higher or a foldable device.
     */
    public static boolean canDragShare(Context context){
        try {
            // Any other manufacturer, or a release below Android 10 (Q), never gets drag sharing.
            if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                return false;
            }
            // SystemProperties is not public API, so it is reached through reflection. Any failure
            // here lands in the catch and returns false.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method[] methods = systemProperties.getMethods();
            Method getString = null;
            for (Method method : methods) {
                if (method.getName().equals("get") && method.getParameterTypes().length == 2) {
                    getString = method;
                }
            }
            if (getString != null) {
                // The empty default means an unset property skips this test and falls through to
                // the foldable check.
                String val = (String) getString.invoke(null, "hw_sc.build.platform.version", "");
                // Only the first character is parsed as the major version, so "3.0.0" gives 3 and
                // passes. A non-numeric first character throws and ends in the catch, returning
                // false.
                if (!val.isEmpty() && Integer.parseInt(val.substring(0, 1)) >= 3) {
                    return true;
                }
            }
            if (ViewUtils.isHwFoldableDevice(context)){
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Starts a plain-text drag at once, with the shadow anchored at (startX, startY) in view
     * coordinates. Returns whether the drag began.
     */
    public static boolean startDraggableText(View view, String ShareText,int startX,int startY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        // Create a drag shadow builder. Here we want to use a custom drag
        // shadow so that we want ot ensure that the shadow is drawn relative to
        // the touch, so we override onProvideShadowMetrics(). Otherwise if
        // we use the default drag shadow, it will be drawn relative to the
        // View's center which will be quite jarring when the user *doesn't*
        // touch the center of the view.
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view) {
            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                // Make it draggable!
                outShadowTouchPoint.x = startX;
                outShadowTouchPoint.y = startY;
            }

            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.save();
                // The scale is centred on the given start point, since no helper supplies a touch
                // position here.
                canvas.scale(0.7f, 0.7f, startX, startY);
                super.onDrawShadow(canvas);
                canvas.restore();
            }
        };
        // Now we create the ClipData using some simple text and a nicely
        // formatted timestamp
        final Date now = new Date();
        ClipDescription description = new ClipDescription("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        PersistableBundle extras = new PersistableBundle(1);
        extras.putString(EXTRA_TEXT_INFO, "Drag Started at " + now);
        description.setExtras(extras);

        ClipData clipData = new ClipData(description, new ClipData.Item(ShareText));

        // Finally we call View.startDragAndDrop()
        // Newer versions of Android have a new startDragAndDrop() API which
        // we should be prefer to use where possible.
        try {
            return view.startDragAndDrop(
                    clipData,
                    shadowBuilder,
                    null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ
            );
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The clip carries the plain text. On Android 8 (O) and later it also carries a VIEW intent
     * item with title, description, link, thumbnail and app icon.
     */
    public static boolean startDraggableText(View view, String ShareText, DragData dragData, int startX, int startY) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }

        // Create a drag shadow builder. Here we want to use a custom drag
        // shadow so that we want ot ensure that the shadow is drawn relative to
        // the touch, so we override onProvideShadowMetrics(). Otherwise if
        // we use the default drag shadow, it will be drawn relative to the
        // View's center which will be quite jarring when the user *doesn't*
        // touch the center of the view.
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view) {
            @Override
            public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
                // Make it draggable!
                outShadowTouchPoint.x = startX;
                outShadowTouchPoint.y = startY;
            }

            @Override
            public void onDrawShadow(Canvas canvas) {
                canvas.save();
                canvas.scale(0.7f, 0.7f, startX, startY);
                super.onDrawShadow(canvas);
                canvas.restore();
            }
        };

        String uri = "dianping://empty";
        // The intent is never started here. It only travels as a clip item for the drop target to
        // read.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.putExtra("AppName", "大众点评");
        intent.putExtra("Title", dragData.title);
        intent.putExtra("Description", dragData.description);
        intent.putExtra("LinkUrl", dragData.linkUrl);
        // Only thumbnails wider or taller than 100 pixels are scaled down. Smaller ones are sent
        // unchanged.
        if (dragData.thumbData.getWidth() > 100 || dragData.thumbData.getHeight() > 100) {
            // The larger side is fitted to 100 and the aspect ratio kept. A 400x200 bitmap gives
            // min(0.25, 0.5) = 0.25, so it becomes 100x50.
            float scale = Math.min(100F / dragData.thumbData.getWidth(), 100F / dragData.thumbData.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap bmp = Bitmap.createBitmap(dragData.thumbData, 0, 0, dragData.thumbData.getWidth(), dragData.thumbData.getHeight(), matrix, false);
            intent.putExtra("ThumbData", bmp);

        } else {
            intent.putExtra("ThumbData", dragData.thumbData);
        }
        // The cast requires drag_share_icon to resolve to a BitmapDrawable.
        Bitmap appIcon = ((BitmapDrawable) view.getContext().getResources().getDrawable(R.drawable.drag_share_icon)).getBitmap();
        intent.putExtra("AppIcon", appIcon);
        // 构建数据
        ClipData clipData = ClipData.newPlainText("MeetimeLabel", ShareText);
        // ClipData.addItem(ContentResolver, Item) exists only from API 26 (O). On older releases
        // the clip holds just the text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            clipData.addItem(null,new ClipData.Item(intent));
        }

        // Finally we call View.startDragAndDrop()
        // Newer versions of Android have a new startDragAndDrop() API which
        // we should be prefer to use where possible.
        try {
            return view.startDragAndDrop(
                    clipData,
                    shadowBuilder,
                    null,
                    View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ
            );
        } catch (Exception e) {
            return false;
        }
    }

}
