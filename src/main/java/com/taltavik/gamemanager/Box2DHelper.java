package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.FrictionJointDef;
import com.badlogic.gdx.physics.box2d.joints.MotorJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.bikestunt.Constants;
import com.taltavik.bikestunt.GamePlayView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

/**
 * Helper class for Box2D library.
 */

public class Box2DHelper {

    // CONFIG
    public static final float DRAWING_CULL_DISTANCE = 4;

    public static DictionaryKeyValue bodies, fixtures, joints;

    private static Vector2[] vertices, rotatedVertices;


    /**
     * This must run before load, the create methods or drawing, because they all write to these
     * dictionaries or read these scratch vectors. Running it again discards every stored key.
     */
    public static void initStatics() {
        bodies = new DictionaryKeyValue();
        fixtures = new DictionaryKeyValue();
        joints = new DictionaryKeyValue();

        // Drawing
        vertices = new Vector2[100];
        // Both arrays are preallocated so polygon outlines can be drawn without allocating new
        // vectors every frame.
        rotatedVertices = new Vector2[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector2();
            rotatedVertices[i] = new Vector2();
        }
    }

    /**
     * Loads the provided world file to the provided Box2D world object.
     *
     * @param path Path to the Box2D World JSON file
     * @param offsetX Offset for the objects along the X axis
     * @param offsetY Offset for the objects along the Y axis
     * @param destroyPreviousObjects Passed on to each created body
     */
    public static void load(World box2dWorld, String path, float offsetX, float offsetY, boolean destroyPreviousObjects) throws IOException {
        // The path is logged first so that a failure while parsing can be tied to the file that
        // caused it.
        Debug.print("Loading... " + path, (short) 1);

        // Load JSON File to a String
        String str = LoadResources.loadFileAsString(path);
        JsonValue root = new JsonReader().parse(str);

        // Recreate world objects
        Body[] newBodies = new Body[root.get("body").size];
        for (int i = 0; i < newBodies.length; i++) {
            JsonValue body = root.get("body").get(i);
            String bodyName = getString(body.getString("name", null));
            int bodyType = getInt(body.getString("type", null));
            float bodyAngle = getFloat(body.getString("angle", null));
            float bodyAngularDamping = getFloat(body.getString("angularDamping", null));
            float bodyAngularVelocity = getFloat(body.getString("angularVelocity", null));
            boolean bodyAwake = getBool(body.getString("awake", null));
            boolean bodyBullet = getBool(body.getString("bullet", null));
            boolean bodyFixedRotation = getBool(body.getString("fixedRotation", null));
            float bodyLinearDamping = getFloat(body.getString("linearDamping", null));
            // A missing or zero velocity gives Vector2.Zero. BodyDef copies it with set(), so the
            // shared vector is not changed.
            Vector2 bodyLinearVelocity = getVector2(body.get("linearVelocity"));
            float bodyMass = getFloat(body.getString("massData-mass", null));
            Vector2 bodyCenter = getVector2(body.get("massData-center"));
            float bodyI = getFloat(body.getString("massData-I", null));
            // The copy matters because getVector2 hands back the shared Vector2.Zero when the
            // position is missing or stored as 0. Adding the offsets in place would then shift
            // that shared constant for every later caller.
            Vector2 bodyPosition = getVector2(body.get("position")).cpy();
            // Offsets arrive in pixels and are turned into metres at 100 pixels per metre. The Y
            // offset is negated because screen Y grows downward while world Y grows upward. For
            // example, offsetX 300 and offsetY 200 move the body by +3 m on X and -2 m on Y.
            bodyPosition.x += offsetX * Constants.TO_METERS;
            bodyPosition.y += -offsetY * Constants.TO_METERS;
            DictionaryKeyValue bodyProperties = getCustomProperties(body.get("customProperties"));

            BodyDef.BodyType bodyDefType;
            Body newBody;

            // Create Body
            bodyDefType = bodyType == 0 ? BodyDef.BodyType.StaticBody : bodyType == 1 ? BodyDef.BodyType.KinematicBody : BodyDef.BodyType.DynamicBody;
            newBody = Box2DHelper.createBody(box2dWorld, bodyName, bodyDefType, bodyAngle, bodyAngularDamping, bodyAngularVelocity, bodyAwake, bodyBullet, bodyFixedRotation, bodyLinearVelocity, bodyLinearDamping, bodyPosition, destroyPreviousObjects, true, path, bodyProperties);
            newBodies[i] = newBody;

            // Set Mass Data
            MassData massData = new MassData();
            massData.I = bodyI;
            massData.center.set(bodyCenter);
            massData.mass = bodyMass;
            newBody.setMassData(massData);

            // Fixtures
            for (int k = 0; k < body.get("fixture").size; k++) {
                JsonValue fixture = body.get("fixture").get(k);
                String fixtureName = getString(fixture.getString("name", null));
                float fixtureDensity = getFloat(fixture.getString("density", null));
                // A missing categoryBits falls back to 1 and a missing maskBits falls back to
                // 0xffff, which collides with every category. When the (short) cast is applied
                // later, 0xffff becomes -1, which still has all 16 bits set.
                int fixtureFilterCategoryBits = fixture.getString("filter-categoryBits", null) == null ? 1 : getInt(fixture.getString("filter-categoryBits", null));
                int fixtureFilterMaskBits = fixture.getString("filter-maskBits", null) == null ? 0xffff : getInt(fixture.getString("filter-maskBits", null));
                int fixtureFilterGroupIndex = getInt(fixture.getString("filter-groupIndex", null));
                float fixtureFriction = getFloat(fixture.getString("friction", null));
                float fixtureRestitution = getFloat(fixture.getString("restitution", null));
                boolean fixtureIsSensor = getBool(fixture.getString("sensor", null));
                DictionaryKeyValue fixtureProperties = getCustomProperties(fixture.get("customProperties"));

                if (fixture.get("circle") != null) {
                    // A missing centre gives the shared zero vector, and setPosition only reads
                    // it.
                    Vector2 circleCenter = getVector2(fixture.get("circle").get("center"));
                    float circleRadius = getFloat(fixture.get("circle").getString("radius", null));

                    Box2DHelper.createCircleFixture(newBody, fixtureName, circleCenter, circleRadius, fixtureDensity, fixtureFilterCategoryBits, fixtureFilterMaskBits, fixtureFilterGroupIndex, fixtureFriction, fixtureRestitution, fixtureIsSensor, massData, path, fixtureProperties);
                } else if (fixture.get("polygon") != null) {
                    // Without vertex data this gives a single zero vertex, which PolygonShape.set
                    // cannot build a polygon from.
                    Vector2[] polygonVertices = getVectors(fixture.get("polygon").get("vertices"));

                    Box2DHelper.createPolygonFixture(newBody, fixtureName, polygonVertices, fixtureDensity, fixtureFilterCategoryBits, fixtureFilterMaskBits, fixtureFilterGroupIndex, fixtureFriction, fixtureRestitution, fixtureIsSensor, massData, path, fixtureProperties);
                } else if (fixture.get("chain") != null) {
                    Vector2[] chainVertices = getVectors(fixture.get("chain").get("vertices"));
                    // These reads go through the parsers, so a malformed value still throws here
                    // even though the result is not kept.
                    getBool(fixture.get("chain").getString("hasNextVertex", null));
                    getBool(fixture.get("chain").getString("hasPrevVertex", null));
                    getVector2(fixture.get("chain").get("nextVertex"));
                    getVector2(fixture.get("chain").get("prevVertex"));

                    // One edge fixture per pair of consecutive chain vertices
                    for (int ii = 0; ii < chainVertices.length - 1; ii++) {
                        Box2DHelper.createEdgeFixture(newBody, fixtureName, chainVertices[ii], chainVertices[ii + 1], fixtureDensity, fixtureFilterCategoryBits, fixtureFilterMaskBits, fixtureFilterGroupIndex, fixtureFriction, fixtureRestitution, fixtureIsSensor, massData, path, fixtureProperties);
                    }
                }
            }
        }

        // Images
        if (root.get("image") != null) {
            for (int i = 0; i < root.get("image").size; i++) {
                JsonValue image = root.get("image").get(i);
                getString(image.getString("name", null));
                float imageOpacity = getFloat(image.getString("opacity", null));
                float imageRenderOrder = getFloat(image.getString("renderOrder", null));
                float imageScale = getFloat(image.getString("scale", null));
                float imageAspectScale = getFloat(image.getString("aspectScale", null));
                float imageAngle = getFloat(image.getString("angle", null));
                // A missing body index reads as 0, which attaches the image to the first body in
                // the file.
                int imageBodyIndex = getInt(image.getString("body", null));
                Vector2 imageCenter = getVector2(image.get("center"));
                Vector2[] imageCorners = getVectors(image.get("corners"));
                String imageFilepath = getString(image.getString("file", null));
                int imageFilter = getInt(image.getString("filter", null));
                boolean imageFlip = getBool(image.getString("flip", null));
                // A missing tint means opaque white, so (255,255,255,255) maps to a Color of
                // (1,1,1,1). The file stores a tint as an array.
                int[] imageColorTint = image.get("colorTint") == null ? new int[]{255, 255, 255, 255} : getIntArray(image.get("colorTint"));
                int[] imageDrawElements = getIntArray(image.get("glDrawElements"));
                Vector2[] imageTexCoords = getVector2D(image.get("glTexCoordPointer"));
                Vector2[] imageVertices = getVector2D(image.get("glVertexPointer"));
                DictionaryKeyValue imageProperties = getCustomProperties(image.get("customProperties"));

                // Convert data to pixels and flip the Y axis
                for (int ii = 0; ii < imageVertices.length; ii++) {
                    imageVertices[ii].y *= -1f;
                    imageVertices[ii] = Utility.mul(imageVertices[ii], Constants.TO_PIXELS);
                }
                for (int ii = 0; ii < imageTexCoords.length; ii++) {
                    // The texture V axis is flipped to match the screen Y flip, so a V of 0.25
                    // becomes 0.75.
                    imageTexCoords[ii].y = 1f - imageTexCoords[ii].y;
                }

                // imageBodyIndex must be a valid index into newBodies, and that body must already
                // carry UserData, because createBodyImage adds the image to its list.
                Box2DHelper.createBodyImage(box2dWorld, imageFilepath, imageOpacity, imageRenderOrder, imageScale, imageAspectScale, imageAngle, newBodies[imageBodyIndex], imageCenter, imageCorners, new Bitmap(imageFilepath), imageFilter, imageFlip, new Color(imageColorTint[0] / 255f, imageColorTint[1] / 255f, imageColorTint[2] / 255f, imageColorTint[3] / 255f), imageDrawElements, imageTexCoords, imageVertices, imageProperties);
            }
        }

        // Joints
        if (root.get("joint") != null) {
            for (int i = 0; i < root.get("joint").size; i++) {
                JsonValue joint = root.get("joint").get(i);
                String jointType = getString(joint.getString("type", null));
                String jointName = getString(joint.getString("name", null));
                Vector2 jointAnchorA = getVector2(joint.get("anchorA"));
                Vector2 jointAnchorB = getVector2(joint.get("anchorB"));
                // A missing index reads as 0, which points to the first body in the file.
                int jointBodyAIndex = getInt(joint.getString("bodyA", null));
                int jointBodyBIndex = getInt(joint.getString("bodyB", null));
                boolean jointCollideConnected = getBool(joint.getString("collideConnected", null));
                DictionaryKeyValue jointProperties = getCustomProperties(joint.get("customProperties"));

                // Joint types not listed here are skipped without error. Because getString turns a
                // missing type into an empty string, equals() is never called on null.
                if (jointType.equals("revolute")) {
                    boolean enableLimit = getBool(joint.getString("enableLimit", null));
                    boolean enableMotor = getBool(joint.getString("enableMotor", null));
                    getFloat(joint.getString("jointSpeed", null));
                    float lowerLimit = getFloat(joint.getString("lowerLimit", null));
                    float maxMotorTorque = getFloat(joint.getString("maxMotorTorque", null));
                    float motorSpeed = getFloat(joint.getString("motorSpeed", null));
                    float refAngle = getFloat(joint.getString("refAngle", null));
                    float upperLimit = getFloat(joint.getString("upperLimit", null));
                    Box2DHelper.createRevoluteJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, jointCollideConnected, enableLimit, enableMotor, lowerLimit, maxMotorTorque, motorSpeed, refAngle, upperLimit, path, jointProperties);
                } else if (jointType.equals("distance")) {
                    float dampingRatio = getFloat(joint.getString("dampingRatio", null));
                    float frequencyHz = getFloat(joint.getString("frequency", null));
                    float length = getFloat(joint.getString("length", null));
                    Box2DHelper.createDistanceJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, jointCollideConnected, dampingRatio, frequencyHz, length, path, jointProperties);
                } else if (jointType.equals("prismatic")) {
                    boolean enableLimit = getBool(joint.getString("enableLimit", null));
                    boolean enableMotor = getBool(joint.getString("enableMotor", null));
                    Vector2 localAxisA = getVector2(joint.get("localAxisA"));
                    float lowerLimit = getFloat(joint.getString("lowerLimit", null));
                    float maxMotorForce = getFloat(joint.getString("maxMotorForce", null));
                    float motorSpeed = getFloat(joint.getString("motorSpeed", null));
                    float refAngle = getFloat(joint.getString("refAngle", null));
                    float upperLimit = getFloat(joint.getString("upperLimit", null));
                    Box2DHelper.createPrismaticJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, localAxisA, jointCollideConnected, enableLimit, enableMotor, lowerLimit, maxMotorForce, motorSpeed, refAngle, upperLimit, path, jointProperties);
                } else if (jointType.equals("wheel")) {
                    boolean enableMotor = getBool(joint.getString("enableMotor", null));
                    Vector2 localAxisA = getVector2(joint.get("localAxisA"));
                    float maxMotorTorque = getFloat(joint.getString("maxMotorTorque", null));
                    float motorSpeed = getFloat(joint.getString("motorSpeed", null));
                    float springDampingRatio = getFloat(joint.getString("springDampingRatio", null));
                    float springFrequency = getFloat(joint.getString("springFrequency", null));
                    Box2DHelper.createWheelJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, localAxisA, jointCollideConnected, enableMotor, maxMotorTorque, motorSpeed, springDampingRatio, springFrequency, path, jointProperties);
                } else if (jointType.equals("rope")) {
                    float maxLength = getFloat(joint.getString("maxLength", null));
                    Box2DHelper.createRopeJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, jointCollideConnected, maxLength, path, jointProperties);
                } else if (jointType.equals("motor")) {
                    float maxForce = getFloat(joint.getString("maxForce", null));
                    float maxTorque = getFloat(joint.getString("maxTorque", null));
                    getFloat(joint.getString("correctionFactor", null));
                    Box2DHelper.createMotorJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointCollideConnected, maxForce, maxTorque, path, jointProperties);
                } else if (jointType.equals("weld")) {
                    float refAngle = getFloat(joint.getString("refAngle", null));
                    float dampingRatio = getFloat(joint.getString("dampingRatio", null));
                    float frequency = getFloat(joint.getString("frequency", null));
                    Box2DHelper.createWeldJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, jointCollideConnected, refAngle, dampingRatio, frequency, path, jointProperties);
                } else if (jointType.equals("friction")) {
                    float maxForce = getFloat(joint.getString("maxForce", null));
                    float maxTorque = getFloat(joint.getString("maxTorque", null));
                    Box2DHelper.createFrictionJoint(box2dWorld, jointName, newBodies[jointBodyAIndex], newBodies[jointBodyBIndex], jointAnchorA, jointAnchorB, jointCollideConnected, maxForce, maxTorque, path, jointProperties);
                }
            }
        }
    }

    /**
     * Loads a complete world from a JSON file and returns it
     * @param path Path of the Box2D world JSON file
     * @return new world completely loaded from the provided file
     * @throws IOException Throws this exception if the file at the provided path could not be loaded
     */
    public static World loadWorld(String path, boolean destroyPreviousObjects) throws IOException {
        String str = LoadResources.loadFileAsString(path);
        JsonValue root = new JsonReader().parse(str);
        Vector2 worldGravity = getVector2(root.get("gravity"));
        boolean worldAllowSleep = getBool(root.getString("allowSleep", null));
        getBool(root.getString("autoClearForces", null));
        getInt(root.getString("positionIterations", null));
        getInt(root.getString("velocityIterations", null));
        getInt(root.getString("stepsPerSecond", null));
        getBool(root.getString("warmStarting", null));
        getBool(root.getString("continuousPhysics", null));
        getBool(root.getString("subStepping", null));

        // Only gravity and allowSleep are passed to the new world. The values read above come from
        // the same file.
        World world = new World(worldGravity, worldAllowSleep);
        // A world loaded this way uses no offset, so bodies keep the positions stored in the file.
        load(world, path, 0, 0, destroyPreviousObjects);
        return world;
    }

    /**
     * Creates a body from the given parameters and adds to the world.
     * Calling this method REPLACES the dictionary entry of a previously created object with same names and file path;
     * with destroyPrevious, that object is also destroyed.
     *
     * @param box2dWorld      Box2D world to add the body to
     * @param bodyName        Name to assign to the body
     * @param bodyType        Type of the body
     * @param angle           Body angle
     * @param angularDamping  Angular damping
     * @param angularVelocity Angular velocity
     * @param awake           Awake if true
     * @param bullet          Bullet if true
     * @param fixedRotation   Prevent rotation if true
     * @param linearVelocity  Linear velocity
     * @param linearDamping   Linear damping
     * @param position        World position
     * @param fileName        File name used as part of key when saving to dictionary
     * @return New body added to the world
     */
    public static Body createBody(World box2dWorld, String bodyName, BodyDef.BodyType bodyType, float angle, float angularDamping, float angularVelocity, boolean awake, boolean bullet, boolean fixedRotation, Vector2 linearVelocity, float linearDamping, Vector2 position, boolean destroyPrevious, boolean allowSleep, String fileName, DictionaryKeyValue customProperties) {

        // Body properties and creation
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        bodyDef.angle = angle;
        bodyDef.angularDamping = angularDamping;
        bodyDef.angularVelocity = angularVelocity;
        bodyDef.awake = awake;
        bodyDef.bullet = bullet;
        bodyDef.fixedRotation = fixedRotation;
        // set() copies the values, so a shared vector such as Vector2.Zero can be passed in
        // safely.
        bodyDef.linearVelocity.set(linearVelocity);
        bodyDef.linearDamping = linearDamping;
        bodyDef.position.set(position);
        bodyDef.allowSleep = allowSleep;

        // A body of the same name and file loaded before into this world is destroyed first.
        Body previous = (Body) bodies.get(fileName + ">" + bodyName);
        if (destroyPrevious && previous != null && previous.getWorld() == box2dWorld)
            removeBody(box2dWorld, fileName + ">" + bodyName);

        Body body = box2dWorld.createBody(bodyDef);
        // The fixture creators and the drawing code cast this UserData back, so every body used
        // with this helper must be created here or given a UserData.
        body.setUserData(new UserData(bodyName, customProperties));

        // Save to dictionary
        bodies.put(fileName + ">" + bodyName, body);
        Debug.print("Added body: " + fileName + ">" + bodyName, (short) 1);
        return body;
    }

    /**
     * Creates a Circle fixture and attaches to the provided body object as a child.
     * Calling this method REPLACES the dictionary entry of a previously created object with same names and file path.
     *
     * @param parent          Body object to attach the newly created fixture to
     * @param fixtureName     Name of the fixture
     * @param center          Center of the circle
     * @param radius          Radius of the circle
     * @param density         Density of the fixture
     * @param filterCatBits   Filter category bits
     * @param filterMaskBits  Filter mask bits
     * @param filterGroupIdx  Filter group index
     * @param friction        Friction
     * @param restitution     Restitution
     * @param isSensor        Sensor if true
     * @param massData        Mass data
     * @param fileName        File name used as part of the key when saving to dictionary
     * @return New fixture created
     */
    public static Fixture createCircleFixture(Body parent, String fixtureName, Vector2 center, float radius, float density, int filterCatBits, int filterMaskBits, int filterGroupIdx, float friction, float restitution, boolean isSensor, MassData massData, String fileName, DictionaryKeyValue customProperties) {

        // Fixture properties and creation
        FixtureDef fixtureDef = new FixtureDef();
        CircleShape cs = new CircleShape();
        cs.setRadius(radius);
        cs.setPosition(center);
        fixtureDef.shape = cs;
        fixtureDef.density = density;
        // The filter fields are 16-bit, so only the low 16 bits of each int are kept.
        fixtureDef.filter.categoryBits = (short) filterCatBits;
        fixtureDef.filter.maskBits = (short) filterMaskBits;
        fixtureDef.filter.groupIndex = (short) filterGroupIdx;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.isSensor = isSensor;
        // The parent must already carry a UserData from createBody, since its name is read below
        // to build the fixture key.
        parent.setMassData(massData);
        Fixture cf = parent.createFixture(fixtureDef);
        cf.setUserData(new UserData(fixtureName, customProperties));

        // Save to dictionary
        fixtures.put(fileName + ">" + ((UserData) parent.getUserData()).name + ">" + fixtureName, cf);
        Debug.print("Added Fixture: " + fileName + ">" + ((UserData) parent.getUserData()).name + ">" + fixtureName, (short) 1);
        return cf;
    }

    /**
     * Creates a Polygon fixture and attaches to the provided body object as a child.
     * Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param parent          Body object to attach the newly created fixture to
     * @param fixtureName     Name of the fixture
     * @param verts           Vertices of the polygon in CCW order
     * @param density         Density of the fixture
     * @param filterCatBits   Filter category bits
     * @param filterMaskBits  Filter mask bits
     * @param filterGroupIdx  Filter group index
     * @param friction        Friction
     * @param restitution     Restitution
     * @param isSensor        Sensor if true
     * @param massData        Mass data
     * @param fileName        File name used as part of the key when saving to dictionary
     * @return New fixture created
     */
    public static Fixture createPolygonFixture(Body parent, String fixtureName, Vector2[] verts, float density, int filterCatBits, int filterMaskBits, int filterGroupIdx, float friction, float restitution, boolean isSensor, MassData massData, String fileName, DictionaryKeyValue customProperties) {

        // Fixture properties and creation
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape ps = new PolygonShape();
        // Vertices are passed to Box2D as they are, so the counter-clockwise order from the editor
        // must be kept.
        ps.set(verts);
        fixtureDef.shape = ps;
        fixtureDef.density = density;
        fixtureDef.filter.categoryBits = (short) filterCatBits;
        fixtureDef.filter.maskBits = (short) filterMaskBits;
        fixtureDef.filter.groupIndex = (short) filterGroupIdx;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.isSensor = isSensor;
        parent.setMassData(massData);
        Fixture pf = parent.createFixture(fixtureDef);
        pf.setUserData(new UserData(fixtureName, customProperties));

        // Save to dictionary
        fixtures.put(fileName + ">" + ((UserData) parent.getUserData()).name + ">" + fixtureName, pf);
        Debug.print("Added Fixture: " + fileName + ">" + ((UserData) parent.getUserData()).name + ">" + fixtureName, (short) 1);
        return pf;
    }

    /**
     * Creates a Edge fixture and attaches to the provided body object as a child.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param parent          Body object to attach the newly created fixture to
     * @param fixtureName     Name of the fixture
     * @param start           First vertex
     * @param end             Second vertex
     * @param density         Density of the fixture
     * @param filterCatBits   Filter category bits
     * @param filterMaskBits  Filter mask bits
     * @param filterGroupIdx  Filter group index
     * @param friction        Friction
     * @param restitution     Restitution
     * @param isSensor        Sensor if true
     * @param massData        Mass data
     * @param fileName        File name used as part of the key when saving to dictionary
     * @return New fixture created
     */
    public static Fixture createEdgeFixture(Body parent, String fixtureName, Vector2 start, Vector2 end, float density, int filterCatBits, int filterMaskBits, int filterGroupIdx, float friction, float restitution, boolean isSensor, MassData massData, String fileName, DictionaryKeyValue customProperties) {

        // Fixture properties and creation
        FixtureDef fixtureDef = new FixtureDef();
        EdgeShape es = new EdgeShape();
        es.set(start, end);
        fixtureDef.shape = es;
        fixtureDef.density = density;
        fixtureDef.filter.categoryBits = (short) filterCatBits;
        fixtureDef.filter.maskBits = (short) filterMaskBits;
        fixtureDef.filter.groupIndex = (short) filterGroupIdx;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.isSensor = isSensor;
        parent.setMassData(massData);
        Fixture ef = parent.createFixture(fixtureDef);
        ef.setUserData(new UserData(fixtureName, customProperties));

        // Save to dictionary
        fixtures.put(fileName + ">" + ((UserData) parent.getUserData()).name + ">" + fixtureName, ef);
        Debug.print("Added Fixture: " + fileName + ">" + ((UserData) parent.getUserData()).name + ">" + fixtureName, (short) 1);
        return ef;
    }

    /**
     * Creates a RevoluteJoint connecting two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param box2dWorld        Box2D world
     * @param jointName         Joint name
     * @param bodyA             First body
     * @param bodyB             Second body
     * @param localAnchorA      Local anchor of first body
     * @param localAnchorB      Local anchor of second body
     * @param collideConnected  Collision with connected body if true
     * @param enableLimit       Limits joint motion if true
     * @param enableMotor       Enables motor if true
     * @param lowerAngle        Lower angle limit
     * @param maxMotorTorque    Max motor torque
     * @param motorSpeed        Motor speed
     * @param referenceAngle    Initial joint angle
     * @param upperAngle        Upper angle limit
     * @param fileName          File name used as part of the key when saving to dictionary
     * @return New joint created
     */
    public static Joint createRevoluteJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, boolean enableLimit, boolean enableMotor, float lowerAngle, float maxMotorTorque, float motorSpeed, float referenceAngle, float upperAngle, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.collideConnected = collideConnected;
        jointDef.enableLimit = enableLimit;
        jointDef.enableMotor = enableMotor;
        jointDef.lowerAngle = lowerAngle;
        jointDef.maxMotorTorque = maxMotorTorque;
        jointDef.motorSpeed = motorSpeed;
        jointDef.referenceAngle = referenceAngle;
        jointDef.upperAngle = upperAngle;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a DistanceJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param box2dWorld        Box2D world
     * @param jointName         Joint name
     * @param bodyA             First body
     * @param bodyB             Second body
     * @param localAnchorA      Local anchor of first body
     * @param localAnchorB      Local anchor of second body
     * @param collideConnected  Collision with connected body if true
     * @param dampingRatio      Damping ratio
     * @param frequencyHz       Frequency
     * @param length            Length
     * @param fileName          File name used as part of the key when saving to dictionary
     * @return New joint created
     */
    public static Joint createDistanceJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float dampingRatio, float frequencyHz, float length, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        DistanceJointDef jointDef = new DistanceJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.collideConnected = collideConnected;
        jointDef.dampingRatio = dampingRatio;
        jointDef.frequencyHz = frequencyHz;
        jointDef.length = length;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a PrismaticJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param box2dWorld        Box2D world
     * @param jointName         Joint name
     * @param bodyA             First body
     * @param bodyB             Second body
     * @param localAnchorA      Local anchor of first body
     * @param localAnchorB      Local anchor of second body
     * @param localAxisA        Local axis of first body
     * @param collideConnected  Collision with connected body if true
     * @param enableLimit       Limits joint motion if true
     * @param enableMotor       Enables motor if true
     * @param lowerTranslation  Lower translation limit
     * @param maxMotorForce     Max motor force
     * @param motorSpeed        Motor speed
     * @param referenceAngle    Initial joint angle
     * @param upperTranslation  Upper translation limit
     * @param fileName          File name used as part of the key when saving to dictionary
     */
    public static Joint createPrismaticJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Vector2 localAxisA, boolean collideConnected, boolean enableLimit, boolean enableMotor, float lowerTranslation, float maxMotorForce, float motorSpeed, float referenceAngle, float upperTranslation, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        PrismaticJointDef jointDef = new PrismaticJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.localAxisA.set(localAxisA);
        jointDef.collideConnected = collideConnected;
        jointDef.enableLimit = enableLimit;
        jointDef.enableMotor = enableMotor;
        jointDef.lowerTranslation = lowerTranslation;
        jointDef.maxMotorForce = maxMotorForce;
        jointDef.motorSpeed = motorSpeed;
        jointDef.referenceAngle = referenceAngle;
        jointDef.upperTranslation = upperTranslation;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a WheelJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param box2dWorld        Box2D world
     * @param jointName         Joint name
     * @param bodyA             First body
     * @param bodyB             Second body
     * @param localAnchorA      Local anchor of first body
     * @param localAnchorB      Local anchor of second body
     * @param localAxisA        Local axis of first body
     * @param collideConnected  Collision with connected body if true
     * @param enableMotor       Enables motor if true
     * @param maxMotorTorque    Max motor torque
     * @param motorSpeed        Motor speed
     * @param springDampingRatio    Spring damping ratio
     * @param springFrequency   Spring frequency
     * @param fileName          File name used as part of the key when saving to dictionary
     */
    public static Joint createWheelJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, Vector2 localAxisA, boolean collideConnected, boolean enableMotor, float maxMotorTorque, float motorSpeed, float springDampingRatio, float springFrequency, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        WheelJointDef jointDef = new WheelJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.localAxisA.set(localAxisA);
        jointDef.collideConnected = collideConnected;
        jointDef.enableMotor = enableMotor;
        jointDef.maxMotorTorque = maxMotorTorque;
        jointDef.motorSpeed = motorSpeed;
        // Box2D's wheel spring uses frequencyHz and dampingRatio, so the editor's spring values
        // map onto those fields.
        jointDef.dampingRatio = springDampingRatio;
        jointDef.frequencyHz = springFrequency;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a RopeJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param box2dWorld        Box2D world
     * @param jointName         Joint name
     * @param bodyA             First body
     * @param bodyB             Second body
     * @param localAnchorA      Local anchor of first body
     * @param localAnchorB      Local anchor of second body
     * @param collideConnected  Collision with connected body if true
     * @param maxLength         Max rope length
     * @param fileName          File name used as part of the key when saving to dictionary
     */
    public static Joint createRopeJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float maxLength, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        RopeJointDef jointDef = new RopeJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.collideConnected = collideConnected;
        jointDef.maxLength = maxLength;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a MotorJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     * @param box2dWorld Box2D world
     * @param jointName Joint name
     * @param bodyA First body
     * @param bodyB Second body
     * @param collideConnected Collision with connected body if true
     * @param maxForce Maximum force that can be applied to implement the motion
     * @param maxTorque Maximum torque that can be applied to implement the rotation
     * @param fileName File name used as part of the key when saving to dictionary
     * @return New joint created
     */
    public static Joint createMotorJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, boolean collideConnected, float maxForce, float maxTorque, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        MotorJointDef jointDef = new MotorJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.collideConnected = collideConnected;
        jointDef.maxForce = maxForce;
        jointDef.maxTorque = maxTorque;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a WeldJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     *
     * @param box2dWorld        Box2D world
     * @param jointName         Joint name
     * @param bodyA             First body
     * @param bodyB             Second body
     * @param localAnchorA      Local anchor of first body
     * @param localAnchorB      Local anchor of second body
     * @param collideConnected  Collision with connected body if true
     * @param referenceAngle    Reference angle
     * @param dampingRatio      Damping ratio
     * @param frequencyHz       Frequency
     * @param fileName          File name used as part of the key when saving to dictionary
     * @return New joint created
     */
    public static Joint createWeldJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float referenceAngle, float dampingRatio, float frequencyHz, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        WeldJointDef jointDef = new WeldJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.collideConnected = collideConnected;
        jointDef.dampingRatio = dampingRatio;
        jointDef.frequencyHz = frequencyHz;
        jointDef.referenceAngle = referenceAngle;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * Creates a FrictionJoint between two provided bodies.
     * <br>Calling this method REPLACES the dictionary entry of a previously created object with same name and file path.
     * @param box2dWorld Box2D world
     * @param jointName Joint name
     * @param bodyA First body
     * @param bodyB Second body
     * @param localAnchorA Local anchor of the first body
     * @param localAnchorB Local anchor of the second body
     * @param collideConnected Collides with the other connected body if true
     * @param maxForce Maximum linear force
     * @param maxTorque Maximum angular force
     * @param fileName File name used as part of the key when saving to dictionary
     */
    public static Joint createFrictionJoint(World box2dWorld, String jointName, Body bodyA, Body bodyB, Vector2 localAnchorA, Vector2 localAnchorB, boolean collideConnected, float maxForce, float maxTorque, String fileName, DictionaryKeyValue customProperties) {

        // Joint properties and creation
        FrictionJointDef jointDef = new FrictionJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(localAnchorA);
        jointDef.localAnchorB.set(localAnchorB);
        jointDef.collideConnected = collideConnected;
        jointDef.maxForce = maxForce;
        jointDef.maxTorque = maxTorque;

        Joint joint = box2dWorld.createJoint(jointDef);
        joint.setUserData(new UserData(jointName, customProperties));

        // Save to dictionary
        joints.put(fileName + ">" + jointName, joint);
        Debug.print("Added Joint: " + fileName + ">" + jointName, (short) 1);
        return joint;
    }

    /**
     * The image name is taken from the file path. The given body must already have UserData,
     * because its image list receives the new image.
     */
    public static BodyImage createBodyImage(World box2dWorld, String filepath, float opacity, float renderOrder, float scale, float aspectScale, float angle, Body parent, Vector2 center, Vector2[] corners, Bitmap bitmap, int filter, boolean flip, Color colorTint, int[] drawElements, Vector2[] texCoords, Vector2[] vertexCoords, DictionaryKeyValue customProperties) {
        BodyImage bodyImage = new BodyImage();
        bodyImage.name = filepath;
        bodyImage.opacity = opacity;
        bodyImage.renderOrder = renderOrder;
        bodyImage.scale = scale;
        bodyImage.aspectScale = aspectScale;
        bodyImage.angle = angle;
        bodyImage.body = parent;
        bodyImage.center = center;
        bodyImage.corners = corners;
        bodyImage.bitmap = bitmap;
        bodyImage.filter = filter;
        bodyImage.flip = flip;
        bodyImage.colorTint = colorTint;
        // Triangle indices are truncated to short, so an index above 32767 wraps. For example,
        // 40000 becomes -25536.
        bodyImage.triangles = getShortArray(drawElements);
        bodyImage.uvs = texCoords;

        // Interleaved x, y, color, u, v per vertex
        float newVerts[] = new float[vertexCoords.length * 5];
        for (int i = 0, j = 0; i < vertexCoords.length; i++) {
            newVerts[j++] = vertexCoords[i].x;
            newVerts[j++] = vertexCoords[i].y;
            // The tint is packed once per vertex with toFloatBits, so every vertex of an image
            // carries the same colour.
            newVerts[j++] = bodyImage.colorTint.toFloatBits();
            newVerts[j++] = texCoords[i].x;
            newVerts[j++] = texCoords[i].y;
        }
        bodyImage.vertices = newVerts;
        bodyImage.customProperties = customProperties;

        ((UserData) parent.getUserData()).bodyImageList.addElement(bodyImage);
        return bodyImage;
    }

    /**
     * Each int keeps only its low 16 bits.
     */
    private static short[] getShortArray(int[] intArray) {
        short[] shortArray = new short[intArray.length];
        for (int i = 0; i < shortArray.length; i++) {
            shortArray[i] = (short) intArray[i];
        }
        return shortArray;
    }

    /**
     * bodyKey must be present in bodies. Fixture entries are removed under bodyKey + ">" + fixture
     * name, which matches the key layout used by the fixture creators. The entries are removed
     * before the body is destroyed, because its fixture list is read first.
     */
    public static void removeBody(World box2dWorld, String bodyKey) {
        Body body = (Body) bodies.remove(bodyKey);
        // The fixture count is read once, because removing dictionary entries does not change the
        // body's fixture list.
        int length = body.getFixtureList().size;
        for (int i = 0; i < length; i++) {
            Fixture fixture = body.getFixtureList().get(i);
            fixtures.remove(bodyKey + ">" + ((UserData) fixture.getUserData()).name);
        }
        // Box2D destroys the body's joints with it, so their entries go too.
        // They are found through the body, as an entry may still hold a joint of a world let go.
        Array<JointEdge> edges = body.getJointList();
        Object[] jointKeys = joints.getAllKeys();
        for (int i = 0; i < jointKeys.length; i++)
            for (int j = 0; j < edges.size; j++)
                if (joints.get(jointKeys[i]) == edges.get(j).joint)
                    joints.remove(jointKeys[i]);
        box2dWorld.destroyBody(body);
    }

    /**
     * jointKey must be present in joints, otherwise a null is passed to destroyJoint.
     */
    public static void removeJoint(World box2dWorld, String jointKey) {
        Joint joint = (Joint) joints.remove(jointKey);
        box2dWorld.destroyJoint(joint);
    }

    /**
     * fixtureKey must be present in fixtures. The fixture is destroyed through its own body, so
     * the caller does not need the body.
     */
    public static void removeFixture(World box2dWorld, String fixtureKey) {
        Fixture fixture = (Fixture) fixtures.remove(fixtureKey);
        fixture.getBody().destroyFixture(fixture);
    }

    /**
     * Returns the world's bodies sorted for drawing, as the world keeps no order of its own.
     * Bodies are compared by the renderOrder of their first image only. A pair in which either
     * body has no images is never swapped.
     */
    private static Array<Body> sortByRenderOrder(World box2dWorld) {
        Array<Body> bodies = new Array<>();
        box2dWorld.getBodies(bodies);

        int Length = bodies.size;
        // Each outer position i ends up holding the lowest first-image renderOrder among the
        // remaining pairs that can be compared.
        for (int i = 0; i < Length - 1; i++) {
            for (int j = i + 1; j < Length; j++) {
                Body bodyA = bodies.get(i);
                Body bodyB = bodies.get(j);

                if (((UserData) bodyA.getUserData()).bodyImageList.size() > 0 &&
                        ((UserData) bodyB.getUserData()).bodyImageList.size() > 0 &&
                        ((BodyImage) ((UserData) bodyA.getUserData()).bodyImageList.elementAt(0)).renderOrder > ((BodyImage) ((UserData) bodyB.getUserData()).bodyImageList.elementAt(0)).renderOrder) {
                    Body temp = bodies.get(i);
                    bodies.set(i, bodies.get(j));
                    bodies.set(j, temp);
                }
            }
        }
        return bodies;
    }

    /**
     * Offsets and screen size are in pixels and the body position is in metres, with 100 pixels
     * per metre. Static bodies are never culled.
     */
    public static void drawBody(PolygonSpriteBatch batch, Body body, float offsetX, float offsetY, int screenWidth, int screenHeight, boolean drawFixtureEdges, boolean drawImages) {

        // Put non static bodies outside the view to sleep, wake them again once back in view
        if (body.getType() != BodyDef.BodyType.StaticBody) {
            // For example, offsetX 1000 and screenWidth 800 give a view from 10 m to 18 m. A body
            // at 5.9 m is 4.1 m left of the view and a body at 22.5 m is 4.5 m right of it, so
            // both are culled.
            float screenRightEdge = ((offsetX * Constants.TO_METERS) + (screenWidth * Constants.TO_METERS));

            // A non-static body more than DRAWING_CULL_DISTANCE metres outside the view is put to
            // sleep, flagged, and not drawn at all.
            if (body.getPosition().x - (offsetX * Constants.TO_METERS) < -DRAWING_CULL_DISTANCE) {
                body.setAwake(false);
                ((UserData) body.getUserData()).isCulled = true;
                return;
            }
            if (body.getPosition().x - screenRightEdge > DRAWING_CULL_DISTANCE) {
                body.setAwake(false);
                ((UserData) body.getUserData()).isCulled = true;
                return;
            }
        }
        // Only bodies flagged by culling are woken here, so bodies that fell asleep on their own
        // inside the view stay asleep.
        if (((UserData) body.getUserData()).isCulled) {
            body.setAwake(true);
            ((UserData) body.getUserData()).isCulled = false;
        }

        // Draw Images
        if (drawImages) {
            // Images are drawn in the order they were added to the body's list.
            for (int k = 0, l = ((UserData) body.getUserData()).bodyImageList.size(); k < l; k++) {
                BodyImage image = (BodyImage) ((UserData) body.getUserData()).bodyImageList.elementAt(k);

                // Metres are converted to pixels and Y is flipped for the screen. The offsets are
                // truncated to whole pixels before they are subtracted.
                float x = (body.getPosition().x * Constants.TO_PIXELS);
                float y = -(body.getPosition().y * Constants.TO_PIXELS);
                x -= (int) offsetX;
                y -= (int) offsetY;
                // Box2D angles are in radians, while the drawing calls take degrees.
                float angle = (float) (body.getAngle() * 180 / Math.PI);

                Bitmap.drawTexturedPolygon(batch, image.vertices, x, y, image.renderOrder, angle, image.triangles, (Bitmap) image.bitmap);
            }
        }

        // Draw Fixture Elements
        if (drawFixtureEdges) {
            Fixture fixture;
            Shape shape;

            for (int i = 0; i < body.getFixtureList().size; i++) {
                fixture = body.getFixtureList().get(i);
                shape = fixture.getShape();
                // Colours start from the body type, and a sensor fixture overrides any type
                // colour.
                ColorRGBA color = STATIC_BODY_COLOR;
                switch (body.getType()) {

                    case StaticBody:
                        break;
                    case DynamicBody:
                        color = DYNAMIC_BODY_COLOR;
                        break;
                    case KinematicBody:
                        color = KINEMATIC_BODY_COLOR;
                        break;
                }
                if (fixture.isSensor()) {
                    color = SENSOR_COLOR;
                }

                // Chain shapes and any other types are not drawn, but the loader only creates
                // circle, polygon and edge fixtures.
                switch (shape.getType()) {
                    case Edge:
                        EdgeShape edge = (EdgeShape) shape;
                        Vector2 start = new Vector2();
                        Vector2 end = new Vector2();
                        edge.getVertex1(start);
                        edge.getVertex2(end);
                        // Edge vertices are translated by the body position, rotated about it like
                        // the polygon vertices, scaled, and Y is flipped in the same way as the
                        // other shapes.
                        start = Utility.add(start, body.getPosition());
                        end = Utility.add(end, body.getPosition());
                        float edgeAngle = (float) (body.getAngle() * 180 / Math.PI);
                        start.set(Utility.getRotatedPointX(body.getPosition().x, body.getPosition().y, start.x, start.y, -edgeAngle), Utility.getRotatedPointY(body.getPosition().x, body.getPosition().y, start.x, start.y, -edgeAngle));
                        end.set(Utility.getRotatedPointX(body.getPosition().x, body.getPosition().y, end.x, end.y, -edgeAngle), Utility.getRotatedPointY(body.getPosition().x, body.getPosition().y, end.x, end.y, -edgeAngle));
                        start = Utility.mul(start, Constants.TO_PIXELS);
                        end = Utility.mul(end, Constants.TO_PIXELS);
                        start.y *= -1;
                        end.y *= -1;
                        start.x -= offsetX;
                        start.y -= offsetY;
                        end.x -= offsetX;
                        end.y -= offsetY;
                        Bitmap.drawLine(batch, start.x, start.y, end.x, end.y, DRAW_LINE_WIDTH, color.R, color.G, color.B, color.A);
                        break;
                    case Polygon:
                        PolygonShape polygon = (PolygonShape) shape;
                        int count = polygon.getVertexCount();

                        for (int j = 0; j < count; j++) {
                            // Scratch vectors from initStatics are reused, so a polygon drawn here
                            // must have no more vertices than that array holds.
                            polygon.getVertex(j, vertices[j]);
                        }

                        float angle = (float) (body.getAngle() * 180 / Math.PI);
                        for (int j = 0; j < count; j++) {
                            vertices[j] = Utility.add(vertices[j], body.getPosition());
                            // Each vertex is rotated about the body origin by the negated angle,
                            // because Y is flipped right after.
                            rotatedVertices[j].x = Utility.getRotatedPointX(body.getPosition().x, body.getPosition().y, vertices[j].x, vertices[j].y, -angle);
                            rotatedVertices[j].y = Utility.getRotatedPointY(body.getPosition().x, body.getPosition().y, vertices[j].x, vertices[j].y, -angle);
                            rotatedVertices[j] = Utility.mul(rotatedVertices[j], Constants.TO_PIXELS);
                            rotatedVertices[j].y = -rotatedVertices[j].y;
                            rotatedVertices[j].x -= offsetX;
                            rotatedVertices[j].y -= offsetY;
                        }

                        // The 4x4 marker is shifted by 2 pixels on each axis so that it is centred
                        // on the body origin.
                        Bitmap.fillColor(batch, (int) ((body.getPosition().x * Constants.TO_PIXELS) - offsetX) - 2, (int) ((-body.getPosition().y * Constants.TO_PIXELS) - offsetY) - 2, 4, 4, color.R, color.G, color.B, color.A);
                        Bitmap.drawPolygon(batch, rotatedVertices, DRAW_LINE_WIDTH, count, color.R, color.G, color.B, color.A);
                        break;
                    case Circle:
                        CircleShape circle = (CircleShape) shape;
                        angle = (float) (body.getAngle() * 180 / Math.PI);

                        // The circle's local centre is moved into world space and then rotated
                        // about the body origin, so an off-centre circle follows the body's
                        // rotation.
                        Vector2 circleCenter = Utility.add(circle.getPosition(), body.getPosition());

                        float newX = Utility.getRotatedPointX(body.getPosition().x, body.getPosition().y, circleCenter.x, circleCenter.y, -angle);
                        float newY = Utility.getRotatedPointY(body.getPosition().x, body.getPosition().y, circleCenter.x, circleCenter.y, -angle);
                        circleCenter.x = newX;
                        circleCenter.y = -newY;
                        circleCenter = Utility.mul(circleCenter, Constants.TO_PIXELS);
                        circleCenter.x -= offsetX;
                        circleCenter.y -= offsetY;

                        // The radius is converted from metres to pixels, and the circle is drawn
                        // with 16 segments.
                        Bitmap.drawCircle(batch, circleCenter, (circle.getRadius() * Constants.TO_PIXELS), DRAW_LINE_WIDTH, 16, color.R, color.G, color.B, color.A);
                        break;
                }
            }
        }
    }

    /**
     * Called once for each joint when drawJoints is true.
     */
    public static void drawJoint(PolygonSpriteBatch batch, Joint joint, float offsetX, float offsetY, int screenWidth, int screenHeight) {
    }

    public static void drawWorld(PolygonSpriteBatch batch, World box2dWorld, float offsetX, float offsetY, int screenWidth, int screenHeight, boolean drawFixtureEdges, boolean drawJoints, boolean drawImages) {
        // count matches the size of the array filled by getBodies, because the world is not
        // changed inside this loop.
        int count = box2dWorld.getBodyCount();
        // Bodies are drawn in the render order of their first image.
        Array<Body> bodies = sortByRenderOrder(box2dWorld);
        for (int i = 0; i < count; i++) {
            // Only the body held as GamePlayView.instance.groundBody is drawn with fixture
            // outlines, whatever drawFixtureEdges says for other bodies. GamePlayView.instance
            // must be set before drawing.
            if (bodies.get(i) == GamePlayView.instance.groundBody) {
                drawBody(batch, bodies.get(i), offsetX, offsetY, screenWidth, screenHeight, drawFixtureEdges, drawImages);
            } else {
                drawBody(batch, bodies.get(i), offsetX, offsetY, screenWidth, screenHeight, false, drawImages);
            }
        }

        // The joint count is taken from the world to match the array filled by getJoints.
        if (drawJoints) {
            count = box2dWorld.getJointCount();
            Array<Joint> joints = new Array<>();
            box2dWorld.getJoints(joints);
            for (int i = 0; i < count; i++) {
                drawJoint(batch, joints.get(i), offsetX, offsetY, screenWidth, screenHeight);
            }
        }
    }

    /**
     * This colour and DRAW_LINE_WIDTH are not final, so they can be changed at runtime to restyle
     * the debug outlines.
     */
    public static ColorRGBA STATIC_BODY_COLOR = ColorRGBA.Maroon;
    public static final ColorRGBA DYNAMIC_BODY_COLOR = ColorRGBA.Red;
    public static final ColorRGBA KINEMATIC_BODY_COLOR = ColorRGBA.Blue;
    public static final ColorRGBA SENSOR_COLOR = ColorRGBA.Yellow;
    public static final ColorRGBA DISABLED_BODY_COLOR = ColorRGBA.Gray;
    public static final ColorRGBA JOINT_COLOR = ColorRGBA.Black;
    public static int DRAW_LINE_WIDTH = 5;

    /**
     * A missing value reads as 0. A non-numeric string throws NumberFormatException.
     */
    private static float getFloat(String token) {
        return token == null ? 0f : Float.parseFloat(token);
    }

    /**
     * A missing value reads as 0. A non-integer string, such as "1.0", throws
     * NumberFormatException.
     */
    private static int getInt(String token) {
        return token == null ? 0 : Integer.parseInt(token);
    }

    private static int[] getIntArray(JsonValue token) {
        return token == null ? null : token.asIntArray();
    }

    /**
     * A missing name becomes an empty string, so built keys read like "file>" rather than
     * containing "null".
     */
    private static String getString(String token) {
        return token == null ? "" : token;
    }

    /**
     * A missing value is false, and so is any text other than "true", ignoring case.
     */
    private static boolean getBool(String token) {
        return token == null ? false : Boolean.parseBoolean(token);
    }

    /**
     * The file stores a zero vector as the number 0 rather than an object. Both that case and a
     * missing value return the shared Vector2.Zero, so callers must copy it before changing it.
     */
    private static Vector2 getVector2(JsonValue token) {
        return token == null ? Vector2.Zero : token.isNumber() && token.asInt() == 0 ? Vector2.Zero : new Vector2(token.get("x").asFloat(), token.get("y").asFloat());
    }

    /**
     * The input is a flat list x0, y0, x1, y1, and so on. An odd trailing value is dropped, so 5
     * numbers give 2 vectors. A missing value returns null, not an empty array.
     */
    private static Vector2[] getVector2D(JsonValue token) {
        if (token == null) {
            return null;
        } else {
            Vector2[] toReturn = new Vector2[token.size / 2];
            for (int i = 0; i < toReturn.length; i++) {
                toReturn[i] = new Vector2(token.get(i * 2).asFloat(), token.get((i * 2) + 1).asFloat());
            }
            return toReturn;
        }
    }

    /**
     * Points are stored as parallel "x" and "y" arrays, and the "y" array must be at least as long
     * as the "x" array. A missing value or the number 0 gives a one-element array holding
     * Vector2.Zero.
     */
    private static Vector2[] getVectors(JsonValue token) {
        Vector2[] tokens;
        if (token == null) {
            tokens = new Vector2[]{Vector2.Zero};
        } else if (token.isNumber() && token.asInt() == 0) {
            tokens = new Vector2[]{Vector2.Zero};
        } else {
            tokens = new Vector2[token.get("x").size];
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = new Vector2(token.get("x").get(i).asFloat(), token.get("y").get(i).asFloat());
            }
        }
        return tokens;
    }

    /**
     * Returns null when the object has no "customProperties", so the resulting UserData may hold
     * null properties.
     */
    private static DictionaryKeyValue getCustomProperties(JsonValue data) {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        if (data == null) {
            dict = null;
        } else {
            for (int i = 0, l = data.size; i < l; i++) {
                // Each value is kept under its property's name.
                String name = data.get(i).getString("name", null);
                if (data.get(i).getString("int", null) != null) {
                    dict.put(name, data.get(i).getString("int", null));
                } else if (data.get(i).getString("float", null) != null) {
                    dict.put(name, data.get(i).getString("float", null));
                } else if (data.get(i).getString("string", null) != null) {
                    dict.put(name, data.get(i).getString("string", null));
                } else if (data.get(i).get("vec2") != null) {
                    // A vector is stored as an object (or 0), and a colour as an array.
                    dict.put(name, getVector2(data.get(i).get("vec2")).cpy());
                } else if (data.get(i).getString("boolean", null) != null) {
                    dict.put(name, data.get(i).getString("boolean", null));
                } else if (data.get(i).get("color") != null) {
                    dict.put(name, getIntArray(data.get(i).get("color")));
                }
            }
        }
        return dict;
    }
}
