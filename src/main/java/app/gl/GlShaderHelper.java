package app.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL helper for a textured quad
 * Handles GL error checks and shader compilation
 */
public final class GlShaderHelper {

    public int programHandle;
    public int vertexShaderHandle;
    public int fragmentShaderHandle;
    public int positionHandle;
    public int texCoordHandle;
    public float[] mvpMatrix = new float[16];
    public float[] modelMatrix = new float[16];
    
    /**
     * Four vertices of five floats each (X, Y, Z, U, V), so 20 floats in total. A stride of 5
     * floats (20 bytes) walks from one vertex to the next.
     */
    public static final float[] QUAD_VERTICES = {
        // X, Y, Z, U, V
        -1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
        1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
        -1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
        1.0f, 1.0f, 0.0f, 1.0f, 1.0f
    };
    
    public FloatBuffer vertexBuffer;
    public int textureId = -12345;
    public int index;

    public GlShaderHelper(int index) {
        this.index = index;
        
        // Initialize vertex buffer
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // put() leaves the position at the end of the buffer. Rewinding to 0 lets GL read the
        // vertices from the first float.
        vertexBuffer.put(QUAD_VERTICES).position(0);
        
        // Initialize matrices
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * Check for OpenGL errors
     */
    public final void checkGlError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // glGetError returns and clears one error flag per call. Only the first pending error
            // is reported before the throw.
            throw new RuntimeException(androidx.ads.identifier.AdsHelpers.concatWithInt(operation, ": glError ", error));
        }
    }

    /**
     * Load and compile shader from source code
     * 
     * @param type Shader type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER)
     * @param source Shader source code
     * @return Shader handle, or 0 if compilation failed
     */
    public final int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a failed compile the shader is deleted and 0 is returned, so callers must check for 0
        // before attaching it.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }
}
