/*
 * Builds the method operation for an intercepted join point. Its label, such as save(String,int),
 * is made from the method name and the simple names of its parameter types. The label, the simple
 * declaring class name, the call arguments and the source location are passed to a public factory
 * overload that subclasses can override.
 */
package com.velrerix.metrics.collection.method;

import com.velrerix.metrics.collection.AbstractMetricCollectionAspect;
import com.velrerix.metrics.intercept.operation.Operation;
import com.velrerix.metrics.intercept.operation.SourceCodeLocation;
import com.velrerix.metrics.intercept.operation.method.MethodOperation;
import com.velrerix.metrics.intercept.operation.method.MethodOperationImpl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public abstract class MethodMetricCollectionAspect extends AbstractMetricCollectionAspect {
	
	@Override
	protected Operation createOperation(JoinPoint jp) {
		Signature sig = jp.getSignature();
		String className = sig.getDeclaringType().getSimpleName();
		String methodName = sig.getName();
		StringBuilder methodString = new StringBuilder(methodName);
		methodString.append("(");
		// The cast holds only for method join points; a constructor or field join point would
		// throw ClassCastException here.
		MethodSignature methodSig = (MethodSignature) sig;
		Class[] parameterTypes = methodSig.getParameterTypes();
		int size = parameterTypes.length;
		for (int i = 0; i < size; i++) {
			methodString.append(parameterTypes[i].getSimpleName());
			// A comma goes only between entries, so a method with no parameters gives save() and
			// one with a single parameter gives save(String).
			if (i < size-1) methodString.append(",");
		}
		methodString.append(")");
		return createOperation(className, methodString.toString(), jp.getArgs(),
				getSourceCodeLocation(jp));
	}
	
	public MethodOperation createOperation(String className, String methodName, Object[] args, SourceCodeLocation scl) {
		return new MethodOperationImpl(className, methodName, args, scl);
	}

}
