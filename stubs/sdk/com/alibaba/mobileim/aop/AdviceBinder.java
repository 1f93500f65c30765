// Stand-in for Alibaba OpenIM's AdviceBinder: keeps the advice class bound to each pointcut; the
// kit creates the advice (through its Pointcut constructor) when it opens the place.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        advices.put(pointcut, adviceClass);
    }

    /** A new instance of the advice bound to pointcut, or null when none is bound. */
    public static Object createAdvice(PointCutEnum pointcut) {
        Class<?> adviceClass = advices.get(pointcut);
        if (adviceClass == null) {
            return null;
        }
        try {
            return adviceClass.getConstructor(Pointcut.class).newInstance(new Pointcut(pointcut));
        } catch (Exception e) {
            throw new IllegalStateException("cannot create advice " + adviceClass.getName(), e);
        }
    }
}
